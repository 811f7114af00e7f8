/*
 * Bridges Flutter method-channel calls to the IM SDK for sending, resending, inserting and
 * fetching chat messages, and for subscribing to new ones. registerHandlers must run first so the
 * MethodRouter maps each method name to its handler. Send, resend and insert handlers answer the
 * channel at once with a bare success and report the real outcome later as EventDispatcher events
 * tagged with the caller's message_tag. The two list fetches instead leave the result open until a
 * listener answers it. newMessageListener is the one piece of state shared between calls.
 */
package im.flutter.channel;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.flutter.NwFlutterImSdk;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.OnNewChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.SendMsgListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendPrivateMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateTextMsgRequest;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import app.plugin.im.flutter.EventDispatcher;
import app.plugin.im.flutter.MethodRouter;
import app.plugin.im.flutter.model.FlutterResults;
import app.plugin.im.flutter.model.request.ChatMessageRequestArgs;
import app.plugin.im.flutter.model.request.InsertMessageArgs;
import app.plugin.im.flutter.model.request.ResendGroupMsgArgs;
import app.plugin.im.flutter.model.request.ResendPrivateMsgArgs;
import app.plugin.im.flutter.model.request.SendGroupCustomArgs;
import app.plugin.im.flutter.model.request.SendGroupImageArgs;
import app.plugin.im.flutter.model.request.SendGroupTextArgs;
import app.plugin.im.flutter.model.request.SendPrivateCustomArgs;
import app.plugin.im.flutter.model.request.SendPrivateImageArgs;
import app.plugin.im.flutter.model.request.SendPrivateTextArgs;
import im.util.IdConverter;
import im.util.JsonConverter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class ChatMessagePlugin {

  /**
   * Holds the latest new-message listener handed to the SDK; each registration overwrites it and
   * unregistration sets it to null, so at most one is referenced here.
   */
  public OnNewChatMessageListener newMessageListener;
  public MethodRouter methodRouter;

  public ChatMessagePlugin(MethodRouter methodRouter) {
    this.methodRouter = methodRouter;
  }

  // 处理插入的消息，回调给dart端
  public final void handleInsertMessage(MethodCall call, MethodChannel.Result result) {
    // message_tag is a Dart-side id echoed back in insertMessageCallback so the caller can match a
    // later outcome to this request; it is final so the anonymous listener can capture it.
    final long insertTag = IdConverter.toLong(call.argument("message_tag"));
    InsertMessageArgs insertMessageArgs = InsertMessageArgs.parse(call);
    NwFlutterImSdk.getInstance().insertMessage(insertMessageArgs, NWChatMessageEntityForFlutter.class, new CommonListener<NWChatMessageEntityForFlutter>() {
      @Override
      public void onSuccess(NWChatMessageEntityForFlutter data) {
        // The inserted entity is converted to a map first, and the event payload becomes {message,
        // message_tag} wrapped by successWithData.
        JsonConverter.getInstance().convertToMap(data, new Action1<Map>() {
          @Override
          public void call(Map map) {
            Map<String, Object> json = new HashMap<>();
            json.put("message", map);
            json.put("message_tag", insertTag);
            sendInsertCallback(FlutterResults.successWithData(json));
          }
        });
      }

      @Override
      public void onFailed(int errCode, String errMsg) {
        // No message entity is available on failure, so only the tag travels with the error code
        // and text.
        Map<String, Object> json = new HashMap<>();
        json.put("message_tag", insertTag);
        sendInsertCallback(FlutterResults.failureWithData(errCode, errMsg, json));
      }
    });
    // Replies before the SDK finishes, so this success means only that the insert was submitted;
    // the outcome arrives later through sendInsertCallback.
    result.success(FlutterResults.success());
  }

  // 设置监听器，当收到新的消息时回调给dart端。目标ID，群ID或者对方的用户ID。
  public final void handleRegisterNewChatMessageListener(MethodCall call, MethodChannel.Result result) {
    long id = IdConverter.toLong(call.argument("target_id"));
    // The cast unboxes through Integer, so the argument must be present and an Integer: null
    // throws NullPointerException and any other type throws ClassCastException.
    int type = (int) call.argument("conversation_type");
    // Each call builds a fresh listener bound to this target id and replaces the field; the SDK
    // call below registers it for this id and conversation type.
    newMessageListener = new OnNewChatMessageListener<NWChatMessageEntityForFlutter>() {
      @Override
      public void onNewMessage(List<NWChatMessageEntityForFlutter> messageList) {
        Map<String, Object> json = new HashMap<>();
        json.put("target_id", id);
        // The raw entity list is converted to maps by convertToMap before dispatch. Events go to the
        // shared EventDispatcher under onNewMessage, not to this call's result.
        json.put("message_list", messageList);
        JsonConverter.getInstance().convertToMap(json, new Action1<Map>() {
          @Override
          public void call(Map msg) {
            IKLog.i("NvwaImPlugin", "onNewMsg:" + msg);
            EventDispatcher.getInstance().dispatch("onNewMessage", FlutterResults.successWithData(msg));
          }
        });
      }
    };
    NwFlutterImSdk.getInstance().registerNewChatMessageListener(id, type, NWChatMessageEntityForFlutter.class, newMessageListener);
    // Returns as soon as registration is done; messages arrive later as onNewMessage events, not
    // on this result.
    result.success(FlutterResults.success());
  }

  // 重发群消息
  public void handleResendGroupMsg(MethodCall call, MethodChannel.Result result) {
    // The tag is echoed in each sendMsgCallback event for this resend: if Dart passes 42, the
    // later success or failure payloads carry message_tag 42.
    final long messageTag = IdConverter.toLong(call.argument("message_tag"));
    ResendGroupMsgArgs resendGroupMsgArgs = ResendGroupMsgArgs.parse(call);
    NwFlutterImSdk.getInstance().resendGroupMsg(resendGroupMsgArgs, new SendMessageCallback<>(messageTag));
    // Answers immediately; the resend outcome is reported through SendMessageCallback events, not
    // through this result.
    result.success(FlutterResults.success());
  }

  // 重发私聊消息
  public final void handleResendPrivateMsg(MethodCall call, MethodChannel.Result result) {
    final long messageTag = IdConverter.toLong(call.argument("message_tag"));
    NWResendPrivateMsgRequest resendPrivateMsgArgs = ResendPrivateMsgArgs.parse(call);
    NwFlutterImSdk.getInstance().resendPrivateMsg(resendPrivateMsgArgs, new SendMessageCallback<>(messageTag));
    result.success(FlutterResults.success());
  }

  // 发送群自定义消息
  public final void handleSendGroupCustomMessage(MethodCall call, MethodChannel.Result result) {
    final long messageTag = IdConverter.toLong(call.argument("message_tag"));
    // The parsed request is typed on BaseMessageContent, so any custom content subtype can be sent
    // through the same path.
    NWSendGroupCustomMsgRequest<BaseMessageContent> groupRequest = SendGroupCustomArgs.parse(call);
    NwFlutterImSdk.getInstance().sendGroupCustomMessage(groupRequest, NWChatMessageEntityForFlutter.class, new SendMessageCallback<>(messageTag));
    result.success(FlutterResults.success());
  }

  // 发送群图片消息
  public final void handleSendGroupImageMessage(MethodCall call, MethodChannel.Result result) {
    final long messageTag = IdConverter.toLong(call.argument("message_tag"));
    NWSendGroupImageMsgRequest imageArgs = SendGroupImageArgs.parse(call);
    NwFlutterImSdk.getInstance().sendGroupImageMessage(imageArgs, NWChatMessageEntityForFlutter.class, new SendMessageCallback<>(messageTag));
    result.success(FlutterResults.success());
  }

  // 发送群文字消息
  public final void handleSendGroupTextMessage(MethodCall call, MethodChannel.Result result) {
    final long messageTag = IdConverter.toLong(call.argument("message_tag"));
    NWSendGroupTextMsgRequest textRequest = SendGroupTextArgs.parse(call);
    NwFlutterImSdk.getInstance().sendGroupTextMessage(textRequest, NWChatMessageEntityForFlutter.class, new SendMessageCallback<>(messageTag));
    // As with the other send handlers, this success only acknowledges submission; delivery state
    // follows as sendMsgCallback events keyed by messageTag.
    result.success(FlutterResults.success());
  }

  // 发送私聊自定义消息
  public final void handleSendPrivateCustomMessage(MethodCall call, MethodChannel.Result result) {
    final long messageTag = IdConverter.toLong(call.argument("message_tag"));
    NWSendPrivateCustomMsgRequest<BaseMessageContent> request = SendPrivateCustomArgs.parse(call);
    NwFlutterImSdk.getInstance().sendPrivateCustomMessage(request, NWChatMessageEntityForFlutter.class, new SendMessageCallback<>(messageTag));
    result.success(FlutterResults.success());
  }

  // 发送私聊图片消息
  public final void handleSendPrivateImageMessage(MethodCall call, MethodChannel.Result result) {
    final long messageTag = IdConverter.toLong(call.argument("message_tag"));
    NWSendPrivateImageMsgRequest imageArgs = SendPrivateImageArgs.parse(call);
    NwFlutterImSdk.getInstance().sendPrivateImageMessage(imageArgs, NWChatMessageEntityForFlutter.class, new SendMessageCallback<>(messageTag));
    result.success(FlutterResults.success());
  }

  // 发送私聊文字消息
  public final void handleSendPrivateTextMessage(MethodCall call, MethodChannel.Result result) {
    final long messageTag = IdConverter.toLong(call.argument("message_tag"));
    NWSendPrivateTextMsgRequest textArgs = SendPrivateTextArgs.parse(call);
    NwFlutterImSdk
      .getInstance()
      .sendPrivateTextMessage(textArgs, NWChatMessageEntityForFlutter.class, new SendMessageCallback<>(messageTag));
    result.success(FlutterResults.success());
  }

  // 停止接收对应消息
  public final void handleUnregisterNewChatMessageListener(MethodCall call, MethodChannel.Result result) {
    // The SDK call takes no id, so it is not tied to the target given at registration; the local
    // reference is dropped afterwards.
    NwFlutterImSdk.getInstance().unRegisterNewChatMessageListener();
    newMessageListener = null;
    result.success(FlutterResults.success());
  }


  /**
   * Must be called once after construction; until then the router knows none of these method
   * names. Each handler receives the MethodCall and Result that the router passes in.
   */
  public void registerHandlers() {
    methodRouter.addHandler("registerNewChatMessageListener", this::handleRegisterNewChatMessageListener);
    methodRouter.addHandler("unRegisterNewChatMessageListener", this::handleUnregisterNewChatMessageListener);
    methodRouter.addHandler("sendPrivateTextMessage", this::handleSendPrivateTextMessage);
    methodRouter.addHandler("sendGroupTextMessage", this::handleSendGroupTextMessage);
    methodRouter.addHandler("sendPrivateImageMessage", this::handleSendPrivateImageMessage);
    methodRouter.addHandler("sendGroupImageMessage", this::handleSendGroupImageMessage);
    methodRouter.addHandler("resendPrivateMsg", this::handleResendPrivateMsg);
    methodRouter.addHandler("resendGroupMsg", this::handleResendGroupMsg);
    methodRouter.addHandler("getChatMessageList", this::handleGetChatMessageList);
    methodRouter.addHandler("getChatMessageHistoryList", this::handleGetChatMessageHistoryList);
    methodRouter.addHandler("sendPrivateCustomMessage", this::handleSendPrivateCustomMessage);
    methodRouter.addHandler("sendGroupCustomMessage", this::handleSendGroupCustomMessage);
    methodRouter.addHandler("insertMessage", this::handleInsertMessage);
  }

  // 获取聊天消息
  public final void handleGetChatMessageList(MethodCall call, MethodChannel.Result result) {
    // No reply here: ChatListResultListener later answers result with the converted page or a
    // failure, so the Dart call stays pending until the SDK calls back.
    NWChatMessageRequest request = ChatMessageRequestArgs.parse(call);
    NwFlutterImSdk.getInstance().getChatMessageList(request, NWChatMessageEntityForFlutter.class, new ChatListResultListener(this, request, result));
  }

  // 向dart端发送消息，是否发送成功
  public final void sendMsgCallback(Map<String, Object> message) {
    // All send and resend outcomes share this one event name, so Dart tells requests apart only by
    // the message_tag in the payload.
    EventDispatcher.getInstance().dispatch("sendMsgCallback", message);
  }

  /**
   * A non-static inner class, so its callbacks can reach the enclosing plugin's sendMsgCallback.
   * Each instance belongs to one request and carries that request's tag.
   */
  public class SendMessageCallback<T extends NWChatMessageEntity<?>> implements SendMsgListener<T> {
    public long messageTag;

    public SendMessageCallback(long messageTag) {
      this.messageTag = messageTag;
    }

    @Override
    public void onSending(T message) {
      // onSending and onSuccess emit the same envelope, {message, message_tag} under
      // successWithData; any difference between the two events lies in the converted message
      // itself.
      JsonConverter.getInstance().convertToMap(message, new Action1<Map>() {
        @Override
        public void call(Map map) {
          Map<String, Object> json = new HashMap<>();
          json.put("message", map);
          json.put("message_tag", messageTag);
          sendMsgCallback(FlutterResults.successWithData(json));
        }
      });
    }

    @Override
    public void onSuccess(T message) {
      JsonConverter.getInstance().convertToMap(message, new Action1<Map>() {
        @Override
        public void call(Map map) {
          Map<String, Object> json = new HashMap<>();
          json.put("message", map);
          json.put("message_tag", messageTag);
          sendMsgCallback(FlutterResults.successWithData(json));
        }
      });
    }

    @Override
    public void onFailed(int errCode, String errMsg, T message) {
      // Failure still carries the converted message with the tag, so Dart can mark that exact
      // pending message, for example tag 42 together with the error code and text.
      JsonConverter.getInstance().convertToMap(message, new Action1<Map>() {
        @Override
        public void call(Map map) {
          Map<String, Object> json = new HashMap<>();
          json.put("message", map);
          json.put("message_tag", messageTag);
          sendMsgCallback(FlutterResults.failureWithData(errCode, errMsg, json));
        }
      });
    }
  }

  // 获取聊天历史消息
  public final void handleGetChatMessageHistoryList(MethodCall call, MethodChannel.Result result) {
    // Same flow as handleGetChatMessageList, but through the history query;
    // ChatHistoryResultListener answers result later.
    NWChatMessageRequest request = ChatMessageRequestArgs.parse(call);
    NwFlutterImSdk.getInstance().getChatMessageHistoryList(request, NWChatMessageEntityForFlutter.class, new ChatHistoryResultListener(this, request, result));
  }

  /**
   * 插入消息的回调，参数中包含插入的消息体，唯一标识消息tag
   */
  public final void sendInsertCallback(Map<String, Object> message) {
    // insertMessageCallback is a separate event name from sendMsgCallback, so insert outcomes
    // never mix with send outcomes on the Dart side.
    EventDispatcher.getInstance().dispatch("insertMessageCallback", message);
  }

}
