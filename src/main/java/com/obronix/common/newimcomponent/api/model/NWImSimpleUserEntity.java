package com.obronix.common.newimcomponent.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The sender or receiver of a message as it is sent to the server.
 */
public class NWImSimpleUserEntity {
    /**
     * These keys are the server's names, so changing them breaks the request.
     */
    @SerializedName("uid")
    public long uid;
    @SerializedName("nick")
    public String nick;
    @SerializedName("portrait")
    public String portrait;
}
