package com.obronix.common.newimcomponent.net.error;

/**
 * IM data from the server or the long connection that can't be turned into an entity.
 */
public class ImDataException extends RuntimeException {

    /**
     * Unchecked, so parsing code can throw it without declaring it.
     */
    public ImDataException(String message) {
        super(message);
    }
}
