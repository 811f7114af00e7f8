/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.wellara.core.framework;

public class IKFrameworkException extends RuntimeException {
    public IKFrameworkException(String message) {
        super(message);
    }
}
