package com.obronix.common.newimcomponent.domain.entity;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The newest messages of a conversation, kept as raw JSON to be parsed by content type.
 */
public class RspFirstScreenEntity {
    /**
     * Kept raw, so each message can be parsed later by its own content type.
     */
    @SerializedName("msgs")
    public List<JsonElement> messageList;
}
