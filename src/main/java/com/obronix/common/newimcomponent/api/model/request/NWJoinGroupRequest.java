/*
 * Carries the group id, a list of inviter ids and an untyped extra.
 */
package com.obronix.common.newimcomponent.api.model.request;

import java.util.List;

/**
 * Joins a group.
 */
public class NWJoinGroupRequest {
    public List<Long> inviter;
    public long groupId;
    public Object extra;
}
