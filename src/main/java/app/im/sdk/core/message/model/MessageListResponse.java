/*
 * Gson model of a message list reply: raw message elements under "msgs", plus the has_more flag.
 */
package app.im.sdk.core.message.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageListResponse {
    @SerializedName("msgs")
    public List<JsonElement> messages;

    @SerializedName("has_more")
    public boolean hasMore;
}
