package com.obronix.common.user.api;

/**
 * A result of type S, or an error of type E.
 */
public interface Callback<S, E> {
}
