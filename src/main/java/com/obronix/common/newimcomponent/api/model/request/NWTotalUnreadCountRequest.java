package com.obronix.common.newimcomponent.api.model.request;

/**
 * Asks for the total unread count.
 */
public class NWTotalUnreadCountRequest {
    /**
     * The only field, so the count needs no other input.
     */
    public Object extra;
}
