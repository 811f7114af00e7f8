/*
 * Names the conversation by type and target, like the delete request, plus untyped extra.
 */
package com.obronix.common.newimcomponent.api.model.request;

/**
 * Marks one conversation read.
 */
public class NWMarkConversationReadRequest {
    public int conversationType;
    public long targetId;
    public Object extra;
}
