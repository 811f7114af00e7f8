package com.obronix.common.newimcomponent.api.listener;

import java.util.List;

/**
 * Receives conversations that were created or changed locally.
 */
public interface OnNewConversationListener<T> {

    /**
     * A list, because several conversations can change together.
     */
    void onNewConversation(List<T> conversations);
}
