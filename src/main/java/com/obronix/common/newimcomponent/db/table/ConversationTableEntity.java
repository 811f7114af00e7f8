/*
 * Builds conversation rows from an NWConversationEntity or a JSON element, copying the columns
 * used for ordering and sync and keeping the full source serialized in originDataString. hostUid
 * always comes from ImSdk at build time, never from the source.
 */
package com.obronix.common.newimcomponent.db.table;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;

import app.im.sdk.ImSdk;
import app.im.util.GsonHolder;

@Keep
public class ConversationTableEntity implements ProguardKeep {
    public int autoId;
    public long hostUid;

    @SerializedName("target_id")
    public long targetId;
    @SerializedName("conversation_type")
    public int conversationType;
    @SerializedName("update_time")
    public long updateTime;
    public boolean isLastMsgLocal; // IM 本地自定义
    @SerializedName("unread_count")
    public int unreadCount;
    @SerializedName("version_id")
    public long versionId;
    public String originDataString; //原始数据保留

    public static ConversationTableEntity fromConversationItem(NWConversationEntity<?> item) {
        ConversationTableEntity entity = new ConversationTableEntity();
        entity.hostUid = ImSdk.getInstance().getHostUid();
        entity.targetId = item.targetId;
        entity.conversationType = item.conversationType;
        entity.updateTime = item.updateTime;
        entity.unreadCount = item.unreadCount;
        entity.versionId = item.versionId;
        entity.isLastMsgLocal = item.isLastMsgLocal;
        // The whole item is serialized, including its generic payload, so data outside these
        // columns is still held by the row.
        entity.originDataString = GsonHolder.getGson().toJson(item);
        return entity;
    }

    public static ConversationTableEntity fromJson(JsonElement jsonElement) {
        ConversationTableEntity entity = GsonHolder.getGson().fromJson(jsonElement, ConversationTableEntity.class);
        // Stores Gson's re-serialization of the element, not the original text; any host uid in
        // the JSON is replaced on the next line.
        entity.originDataString = GsonHolder.getGson().toJson(jsonElement);
        entity.hostUid = ImSdk.getInstance().getHostUid();
        return entity;
    }
}
