/*
 * Carries only the group id and an untyped extra; no field is validated.
 */
package com.obronix.common.newimcomponent.api.model.request;

/**
 * Leaves a group.
 */
public class NWQuitGroupRequest {
    public long groupId;
    public Object extra;
}
