/*
 * Conversation-list entity mapped from JSON through @SerializedName names, holding summary fields
 * of the conversation and of its last message. The String overload of fromJson goes through
 * PayloadParser, using last_msg_type to pick the class of lastMsgContent, and then fills Flutter
 * data from the last_msg_content object of the same string. The JsonElement overload only
 * deserializes with the shared Gson instance.
 */
package com.obronix.common.newimcomponent.api.model;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.obronix.common.newimcomponent.api.flutter.ImFlutterDataUtils;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import app.im.message.PayloadParser;
import app.im.util.GsonHolder;

/**
 * 会话列表的 会话实体
 */
@Keep
public class NWConversationEntity<Extra> extends NvwaBaseWithUserEntity<Extra, Object> {

  /**
   * 会话名称
   */
  @SerializedName("conversation_name")
  public String conversationName;
  /**
   * 会话头像
   */
  @SerializedName("conversation_portrait")
  public String conversationPortrait;


  /**
   * 会话类型,如：单聊，群聊
   */
  @SerializedName("conversation_type")
  public int conversationType;

  /**
   * 最后一条信息是否是本地插入的
   */
  @SerializedName("is_last_msg_local")
  public boolean isLastMsgLocal;

  /**
   * 会话对应的版本号
   */
  @SerializedName("version_id")
  public long versionId;

  /**
   * 最后一条信息的消息发送者id
   */
  @SerializedName("last_msg_sender")
  public long lastMsgSenderId;

  /**
   * 最后一条信息的消息发送者昵称
   */
  @SerializedName("last_msg_sender_nick")
  public String lastMsgNickName;

  /**
   * 最后一条信息的消息状态
   */
  @SerializedName("last_msg_status")
  public int lastMsgStatus;

  /**
   * 最后一条信息的消息类型
   */
  @SerializedName("last_msg_type")
  public int lastMsgContentType;

  /**
   * 最后一条信息的消息id
   */
  @SerializedName("last_msgid")
  public long lastMsgId;

  /**
   * 最后一条信息的消息实体
   */
  @SerializedName("last_msg_content")
  public BaseMessageContent lastMsgContent;


  /**
   * 会话更新的时间
   */
  @SerializedName("update_time")
  public long updateTime;
  /**
   * 删除状态
   */
  @SerializedName("del_status")
  public int delStatus;

  /**
   * 会话对应的target id,如：与A聊天,为A的uid
   */
  @SerializedName("target_id")
  public long targetId;

  /**
   * 未读的数量
   */
  @SerializedName("unread_count")
  public int unreadCount;

  /**
   * Returns null on any exception, including the case where parseContent yields null and the next
   * step dereferences it.
   */
  public static <T extends NWConversationEntity<?>> T fromJson(String message, Class<T> clazz) {
    try {
      // The discriminator key is last_msg_type rather than the "type" key used for chat messages,
      // because here the content type sits beside the last message fields.
      T src = PayloadParser.getInstance()
          .parseContent(message, clazz, clazz, "last_msg_type");
      // The string is parsed a second time as a JSONObject. When lastMsgContent is not a
      // NwFlutterContentWrapper, this call leaves it untouched.
      ImFlutterDataUtils.handleFlutterConversationMsgContent(message, src.lastMsgContent);
      return src;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }


  /**
   * This overload does no Flutter content handling, so lastMsgContent.realDataContent stays as Gson
   * left it; returns null on any failure.
   */
  public static <T extends NWConversationEntity<?>> T fromJson(JsonElement proto, Class<T> clazz) {
    try {
      return GsonHolder.getGson().fromJson(proto, clazz);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
