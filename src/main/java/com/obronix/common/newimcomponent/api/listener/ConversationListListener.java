package com.obronix.common.newimcomponent.api.listener;

import java.util.List;

/**
 * Receives one page of conversations, or the reason it could not be loaded.
 */
public interface ConversationListListener<T> {

    /**
     * hasNext is true while more conversations remain past this page.
     */
    void onSuccess(List<T> conversations, boolean hasNext);

    void onFailed(int errCode, String errMsg);
}
