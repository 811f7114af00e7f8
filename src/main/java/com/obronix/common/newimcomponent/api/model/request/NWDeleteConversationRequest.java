/*
 * A plain holder naming the conversation by type and target, plus untyped extra.
 */
package com.obronix.common.newimcomponent.api.model.request;

/**
 * Deletes one conversation.
 */
public class NWDeleteConversationRequest {
    public int conversationType;
    public long targetId;
    public Object extra;
}
