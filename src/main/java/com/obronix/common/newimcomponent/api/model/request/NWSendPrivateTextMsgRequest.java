/*
 * Holds the text, the sender, the receiver and an untyped extra; unlike the group request it has
 * no target id, so receiverInfo alone names the recipient.
 */
package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;

/**
 * A text message to one user.
 */
public class NWSendPrivateTextMsgRequest {
    public String content;
    public NWImSimpleUserEntity senderInfo;
    public NWImSimpleUserEntity receiverInfo;
    public Object extra;
}
