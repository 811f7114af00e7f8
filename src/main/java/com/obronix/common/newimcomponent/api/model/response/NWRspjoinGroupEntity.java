package com.obronix.common.newimcomponent.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the server's reply to joining a group; the app's own fields arrive in extra.
 */
public class NWRspjoinGroupEntity<E> {
    /**
     * E is the app's own type, which Gson fills from extra.
     */
    @SerializedName("extra")
    public E extra;
}
