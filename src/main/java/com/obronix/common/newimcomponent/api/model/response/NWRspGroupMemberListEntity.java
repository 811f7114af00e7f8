package com.obronix.common.newimcomponent.api.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a group's members (F) and the cursor of the next page; the app's own fields arrive
 * in extra.
 */
public class NWRspGroupMemberListEntity<E, F> {
    @SerializedName("members")
    public List<F> members;
    /**
     * Send this back as the request's cursor to get the next page.
     */
    @SerializedName("cursor")
    public String cursor;
    @SerializedName("extra")
    public E extra;
}
