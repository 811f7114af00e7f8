package com.obronix.common.newimcomponent.api.listener;

/**
 * Follows one sent message: onSending once it is stored locally, then onSuccess with the server's
 * copy or onFailed with the local copy marked failed.
 */
public interface SendMsgListener<T> {

    /**
     * Comes before onSuccess or onFailed, once the message is stored locally.
     */
    void onSending(T message);

    void onSuccess(T message);

    void onFailed(int errCode, String errMsg, T message);
}
