package com.obronix.common.newimcomponent.api.model.request;

import java.util.List;

/**
 * Creates a group; the host user is added to memberIds.
 */
public class NWCreateGroupRequest {
    public List<Long> memberIds;
    public String groupName;
    public String portrait;
    /**
     * uid is a String, while memberIds holds Long values.
     */
    public String uid;
    public Object extra;
}
