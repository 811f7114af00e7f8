package com.obronix.common.newimcomponent.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * One conversation named by its target and type.
 */
public class TargetInfo {
    /**
     * Both stay 0 when the JSON lacks their keys.
     */
    @SerializedName("target_id")
    public long targetId;
    @SerializedName("conversation_type")
    public int conversationType;
}
