package com.obronix.common.newimcomponent.domain.entity;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of conversations, kept as raw JSON to be parsed by last-message type.
 */
public class RspConversationListEntity {
    /**
     * Kept raw, so each element can be parsed later by its last message's type.
     */
    @SerializedName("conversations")
    public List<JsonElement> conversations;
    /**
     * False when the server omits has_more, so paging stops.
     */
    @SerializedName("has_more")
    public boolean hasMore;
}
