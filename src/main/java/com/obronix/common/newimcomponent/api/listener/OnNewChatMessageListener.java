package com.obronix.common.newimcomponent.api.listener;

import java.util.List;

/**
 * Receives the new messages of the open conversation.
 */
public interface OnNewChatMessageListener<T> {

    /**
     * A list, because several new messages can arrive together.
     */
    void onNewMessage(List<T> messageList);
}
