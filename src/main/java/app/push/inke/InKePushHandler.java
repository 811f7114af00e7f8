/*
 * Routes incoming push JSON either to a system notification or to PassThroughHandler. onPush is
 * reached directly or through the Observable update callback, and reads the "body" object. A
 * PushMessage is built by createMessage and shown with PushUtils.showNotification only when the
 * app is in the background and body.aps.alert exists. Every other case passes body.payload, or the
 * whole raw result when that is empty, to PassThroughHandler with code 6. messageCounter is shared
 * across calls and gives each notification message its own id.
 */
package app.push.inke;

import android.content.Context;
import android.text.TextUtils;

import net.melvirex.PushObserverCallback;

import java.util.Observable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import app.push.util.PushUtils;
import push.log.InkePushLog;
import push.passthrough.PassThroughHandler;

/**
 * 处理推送消息，按条件显示通知或交给透传处理
 */
public class InKePushHandler implements PushObserverCallback {

    /**
     * getAndIncrement hands out ids 0, 1, 2 and so on, without repeats even if onPush runs on
     * several threads.
     */
    public final AtomicInteger messageCounter = new AtomicInteger(0);
    public final Context context;

    public InKePushHandler(Context context) {
        InkePushLog.logInfo("InKePushLoader", "初始化");
        this.context = context;
    }

    @Override
    public void onPush(JSONObject result) {

        if (result == null) {
            return;
        }

        // optJSONObject returns null both when "body" is missing and when it is not an object, so
        // either case takes the fallback below.
        JSONObject value = result.optJSONObject("body");

        if (value == null) {
            PassThroughHandler.handle(context, 6, result.toString());
            return;
        }

        // In the foreground no notification is shown even if an alert exists.
        if (PushUtils.isAppInBackground(context)) {
            JSONObject aps = value.optJSONObject("aps");
            JSONObject alert = null;
            if (aps != null) {
                alert = aps.optJSONObject("alert");
            }
            String payloadText = value.optString("payload");
            if (alert != null) {
                PushMessage message = createMessage(result, value, alert, payloadText);
                PushUtils.showNotification(context, message);
            } else {
                // optString returns "" for a missing key, so an absent payload falls back to the
                // whole result JSON.
                if (TextUtils.isEmpty(payloadText)) {
                    PassThroughHandler.handle(context, 6, result.toString());
                } else {
                    PassThroughHandler.handle(context, 6, payloadText);
                }

            }
        } else {
            String payloadText = value.optString("payload");
            if (TextUtils.isEmpty(payloadText)) {
                PassThroughHandler.handle(context, 6, result.toString());
            } else {
                PassThroughHandler.handle(context, 6, payloadText);
            }
        }
    }

    private PushMessage createMessage(JSONObject result, JSONObject value, JSONObject alert, String payloadText) {
        int id = messageCounter.getAndIncrement();
        String aggType = result.optString("agg_type");
        String channelId = value.optString("channel_id");
        String alertTitle = alert.optString("title");
        String alertMessageText = alert.optString("body");
        String iconUrl = alert.optString("image");
        String smallIconUrl = alert.optString("small_image_url");
        PushMessage message = new PushMessage(id);
        message.setAggType(aggType);
        message.setTitle(alertTitle);
        message.setBody(alertMessageText);
        message.setChannelId(channelId);
        message.setImageUrl(iconUrl);
        message.setSmallImageUrl(smallIconUrl);
        message.setPayload(payloadText);
        return message;
    }

    @Override
    public void update(Observable o, Object arg) {
        // The cast expects a JSONObject; any other type throws ClassCastException, while null
        // reaches onPush's early return.
        onPush((JSONObject) arg);
    }
}
