/*
 * Carries only the group id and an untyped extra; nothing is checked here.
 */
package com.obronix.common.newimcomponent.api.model.request;

/**
 * Dismisses a group.
 */
public class NWDismissGroupRequest {
    public long groupId;
    public Object extra;
}
