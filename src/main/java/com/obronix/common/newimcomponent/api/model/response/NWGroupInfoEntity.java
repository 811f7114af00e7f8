package com.obronix.common.newimcomponent.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a group as the server describes it; the app's own fields arrive in extra.
 */
public class NWGroupInfoEntity<E> {
    /**
     * E is the app's own type, which Gson fills from extra.
     */
    @SerializedName("extra")
    public E extra;
}
