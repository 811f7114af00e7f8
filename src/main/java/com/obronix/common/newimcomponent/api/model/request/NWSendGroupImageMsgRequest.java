package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;

/**
 * An image message to a group; fileUri names the local image.
 */
public class NWSendGroupImageMsgRequest {
    /**
     * A content: or file: URI string of the local image.
     */
    public String fileUri;
    public long targetId;
    public NWImSimpleUserEntity senderInfo;
    public Object extra;
}
