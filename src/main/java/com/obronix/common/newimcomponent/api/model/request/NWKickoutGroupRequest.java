package com.obronix.common.newimcomponent.api.model.request;

/**
 * Removes one member from a group.
 */
public class NWKickoutGroupRequest {
    public long groupId;
    /**
     * The uid of the member removed from groupId.
     */
    public long memberId;
    public Object extra;
}
