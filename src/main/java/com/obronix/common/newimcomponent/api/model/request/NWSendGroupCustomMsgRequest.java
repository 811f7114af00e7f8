package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

/**
 * A message of a custom content type to a group.
 */
public class NWSendGroupCustomMsgRequest<C extends BaseMessageContent> {
    public C content;
    /**
     * Tells receivers how to parse content, so it must match the type of C.
     */
    public int contentType;
    public long targetId;
    public NWImSimpleUserEntity senderInfo;
    public Object extra;
}
