/*
 * Final step of a history query: takes the map produced by JsonConverter and answers the
 * listener's pending Flutter result with it as successful data.
 */
package im.flutter.channel;

import app.plugin.im.flutter.model.FlutterResults;

import java.util.Map;

import rx.functions.Action1;

public class ChatHistoryResultCallback implements Action1<Map> {

  public final ChatHistoryResultListener listener;

  public ChatHistoryResultCallback(ChatHistoryResultListener listener) {
    this.listener = listener;
  }

  @Override
  public void call(Map map) {
    listener.result.success(FlutterResults.successWithData(map));
  }
}
