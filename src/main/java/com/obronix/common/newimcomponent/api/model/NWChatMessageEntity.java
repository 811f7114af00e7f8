/*
 * Chat message entity whose fields map to JSON keys through @SerializedName. Its fromJson turns a
 * message string into a chosen subclass and then fills Flutter data from the content object of
 * that same string.
 */
package com.obronix.common.newimcomponent.api.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.newimcomponent.api.flutter.ImFlutterDataUtils;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import app.im.message.PayloadParser;

/**
 * 聊天消息实体
 */
@Keep
public class NWChatMessageEntity<U> extends NvwaBaseWithUserEntity<Object, U> {

  /**
   * 消息id
   */
  @SerializedName("msg_id")
  public long messageId;
  /**
   * 消息类型
   */
  @SerializedName("type")
  public int contentType;
  @SerializedName("owner_id")
  public long ownerId;
  /**
   * 当前用户是否为发送者
   */
  @SerializedName("is_sender")
  public boolean isSender;


  /**
   * 消息序列id
   */
  @SerializedName("seq_id")
  public long sequenceId;

  /**
   * 消息对应的会话的target id,如：与A聊天,为A的uid
   */
  @SerializedName("target_id")
  public long targetId;

  /**
   * 会话类型,如：单聊，群聊
   */
  @SerializedName("conversation_type")
  public int conversationType;

  /**
   * 消息对应的版本号
   */
  @SerializedName("version_id")
  public long versionId;

  /**
   * 消息发送的状态
   */
  @SerializedName("status")
  public int status;

  /**
   * 消息创建的时间
   */
  @SerializedName("create_time")
  public long createTime;

  /**
   * 消息更新的时间
   */
  @SerializedName("update_time")
  public long updateTime;

  /**
   * 用户信息
   */
  @SerializedName("user_info")
  public U userInfo;
  /**
   * 消息实体
   */
  @SerializedName("content")
  public BaseMessageContent content;

  /**
   * 消息是否已经保存到本地数据库
   */
  public boolean isLocal = false;

  /**
   * PayloadParser uses the "type" value to choose the class of content, and the raw string is then
   * reread so that a NwFlutterContentWrapper gets its realDataContent. Any exception is printed
   * and null is returned, including the NullPointerException thrown when parseContent returns
   * null.
   */
  public static <T extends NWChatMessageEntity<?>> T fromJson(String message, Class<T> clazz) {
    try {
      T src = PayloadParser.getInstance().parseContent(message, clazz, clazz, "type");
      // For {"type":5,"content":{"real_data_content_only_for_flutter":{"k":"v"}}}, with type 5
      // registered to the wrapper class, content ends up holding the map {k=v}.
      ImFlutterDataUtils.handleFlutterChatMsgContent(message, src.content);
      return src;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
