/*
 * Holds the text, the target group's id, the sender and an untyped extra as public fields that
 * nothing here checks.
 */
package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;

/**
 * A text message to a group.
 */
public class NWSendGroupTextMsgRequest {
    public String content;
    public long targetId;
    public NWImSimpleUserEntity senderInfo;
    public Object extra;
}
