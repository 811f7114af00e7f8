package com.obronix.common.newimcomponent.api.model.request;

/**
 * Asks for one page of a group's members.
 */
public class NWGetGroupMemberListRequest {
    public long groupId;
    /**
     * Pass the cursor from the previous NWRspGroupMemberListEntity to get the following page.
     */
    public String cursor;
    public Object extra;
}
