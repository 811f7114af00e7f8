package com.obronix.common.newimcomponent.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the server's reply to a conversation delete; the app's own fields arrive in extra.
 */
public class NWRspDeleteConversationEntity<E> {
    /**
     * E is the app's own type, which Gson fills from extra.
     */
    @SerializedName("extra")
    public E extra;
}
