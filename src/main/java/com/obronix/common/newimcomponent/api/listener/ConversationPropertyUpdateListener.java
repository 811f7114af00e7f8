package com.obronix.common.newimcomponent.api.listener;

/**
 * Receives a conversation whose properties, such as its unread count, changed.
 */
public interface ConversationPropertyUpdateListener<T> {

    /**
     * Receives the changed conversation entity of type T.
     */
    void onPropertyUpdate(T conversation);
}
