/*
 * Receives the outcome of one chat-history query from the IM SDK and answers the Flutter result
 * that was left open for it. On success it builds a map of target id, message list and has-more
 * flag, then passes it to JsonConverter, whose callback, ChatHistoryResultCallback, sends the
 * converted map back. The request is kept only to read targetId.
 */
package im.flutter.channel;

import com.obronix.common.newimcomponent.api.listener.ChatMessageListener;
import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import app.plugin.im.flutter.model.FlutterResults;
import im.util.JsonConverter;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatHistoryResultListener implements ChatMessageListener<NWChatMessageEntityForFlutter> {

  public final MethodChannel.Result result;
  public final NWChatMessageRequest request;

  public ChatHistoryResultListener(ChatMessagePlugin chatMessagePlugin, NWChatMessageRequest request, MethodChannel.Result result) {
    this.request = request;
    this.result = result;
  }

  @Override
  public void onFailed(int errCode, String errDesc) {
    // Errors go back through success with a failure payload, not result.error, so the Dart side
    // must inspect the body to detect them.
    result.success(FlutterResults.failure(errCode, errDesc));
  }

  @Override
  public void onSuccess(List<NWChatMessageEntityForFlutter> messages, boolean hasNext) {
    Map<String, Object> json = new HashMap<>();
    json.put("target_id", request.targetId);
    json.put("message_list", messages);
    json.put("has_more", hasNext);
    JsonConverter.getInstance().convertToMap(json, new ChatHistoryResultCallback(this));
  }
}
