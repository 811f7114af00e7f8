package com.obronix.common.newimcomponent.api.listener;

import java.util.List;

/**
 * Receives one page of chat messages, or the reason it could not be loaded.
 */
public interface ChatMessageListener<T> {

    /**
     * hasNext is true when another page can be requested.
     */
    void onSuccess(List<T> messages, boolean hasNext);

    void onFailed(int errCode, String errMsg);
}
