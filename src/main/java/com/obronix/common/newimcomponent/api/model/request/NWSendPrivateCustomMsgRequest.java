package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

/**
 * A message of a custom content type to one user.
 */
public class NWSendPrivateCustomMsgRequest<C extends BaseMessageContent> {
    public C content;
    /**
     * Tells the receiver how to parse content, so it must match the type of C.
     */
    public int contentType;
    public NWImSimpleUserEntity senderInfo;
    public NWImSimpleUserEntity receiverInfo;
    public Object extra;
}
