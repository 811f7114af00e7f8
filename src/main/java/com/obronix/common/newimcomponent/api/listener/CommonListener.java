package com.obronix.common.newimcomponent.api.listener;

/**
 * Receives the result of one IM call, or the reason it failed.
 */
public interface CommonListener<T> {

    /**
     * On failure, onFailed carries the code and message instead of data.
     */
    void onSuccess(T data);

    void onFailed(int errCode, String errMsg);
}
