/*
 * Maps chat messages to a table row, copying the indexed columns out of an NWChatMessageEntity or
 * a JSON payload and keeping the whole source serialized in originDataString. Every factory takes
 * hostUid from the ImSdk singleton at call time, so a row belongs to whichever host is current
 * when it is built, not to any uid carried by the source.
 */
package com.obronix.common.newimcomponent.db.table;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;

import app.im.sdk.ImSdk;
import app.im.util.GsonHolder;

@Keep
public class ChatMsgTableEntity {
    /**
     * fromChatMsgEntity never sets this, so rows built from an entity keep the default 0.
     */
    public long autoId;

    public long hostUid;
    @SerializedName("msg_id")
    public long messageId;
    @SerializedName("conversation_type")
    public int conversationType;
    @SerializedName("target_id")
    public long targetId;
    @SerializedName("create_time")
    public long createTime;
    @SerializedName("seq_id")
    public long sequenceId;
    @SerializedName("version_id")
    public long versionId;
    public String originDataString; // 原始数据保留

    public boolean isLocal;

    public static ChatMsgTableEntity fromChatMsgEntity(NWChatMessageEntity<?> entity) {
        ChatMsgTableEntity tableEntity = new ChatMsgTableEntity();
        // The host uid is read at conversion time, not from the entity, so converting after a
        // session change stamps the new session's uid.
        tableEntity.hostUid = ImSdk.getInstance().getHostUid();
        tableEntity.messageId = entity.messageId;
        tableEntity.conversationType = entity.conversationType;
        tableEntity.targetId = entity.targetId;
        tableEntity.createTime = entity.createTime;
        tableEntity.sequenceId = entity.sequenceId;
        tableEntity.versionId = entity.versionId;
        // The whole entity is serialized, including its generic payload, so data not copied into
        // the columns is still kept in the row.
        tableEntity.originDataString = GsonHolder.getGson().toJson(entity);
        tableEntity.isLocal = entity.isLocal;
        return tableEntity;
    }

    public static ChatMsgTableEntity fromJson(JsonElement jsonElement) {
        ChatMsgTableEntity tableEntity = GsonHolder.getGson().fromJson(jsonElement, ChatMsgTableEntity.class);
        // Any host uid present in the JSON is overwritten with the current session's.
        tableEntity.hostUid = ImSdk.getInstance().getHostUid();
        // Stores Gson's re-serialization of the element rather than the original text, so the
        // formatting can differ from what was received.
        tableEntity.originDataString = GsonHolder.getGson().toJson(jsonElement);

        return tableEntity;
    }

    public static ChatMsgTableEntity fromJson(String json) {
        ChatMsgTableEntity tableEntity = GsonHolder.getGson().fromJson(json, ChatMsgTableEntity.class);
        tableEntity.hostUid = ImSdk.getInstance().getHostUid();
        // Unlike the JsonElement overload, the input string is stored exactly as given.
        tableEntity.originDataString = json;
        return tableEntity;
    }
}
