package com.obronix.common.newimcomponent.api.model.request;

/**
 * Picks one conversation whose messages are loaded.
 */
public class NWChatMessageRequest {
    /**
     * targetId and conversationType together pick the conversation.
     */
    public long targetId;
    public int conversationType;
    public Object extra;
}
