package com.obronix.common.newimcomponent.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the server's reply to marking a conversation read; the app's own fields arrive in extra.
 */
public class NWRspMarkConversationReadEntity<E> {
    /**
     * E is the app's own type, which Gson fills from extra.
     */
    @SerializedName("extra")
    public E extra;
}
