package com.obronix.common.newimcomponent.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the server's total unread count; the app's own fields arrive in extra.
 */
public class NWRspTotalUnReadCountEntity<E> {
    /**
     * Stays 0 when the server omits unread_count.
     */
    @SerializedName("unread_count")
    public int unreadCount;
    @SerializedName("extra")
    public E extra;
}
