package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;

/**
 * An image message to one user; fileUri names the local image.
 */
public class NWSendPrivateImageMsgRequest {
    /**
     * A content: or file: URI string of the local image, not read here.
     */
    public String fileUri;
    public NWImSimpleUserEntity senderInfo;
    public NWImSimpleUserEntity receiverInfo;
    public Object extra;
}
