package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;

/**
 * Sends a failed private message again under its own sequence id.
 */
public class NWResendPrivateMsgRequest<T extends NWChatMessageEntity<?>> {
    /**
     * The failed message itself. Its sequence id is reused, so the retry matches the failed copy.
     * Both users are sent again.
     */
    public T msgEntity;
    public NWImSimpleUserEntity senderInfo;
    public NWImSimpleUserEntity receiverInfo;
    public Object extra;
}
