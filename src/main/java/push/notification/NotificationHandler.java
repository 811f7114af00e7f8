/*
 * Turns a raw notification payload into JSON, records a click event, then offers it to each
 * listener registered on the push facade, routing the message's link to that listener's
 * onLinkClick when the listener asks for it.
 */
package push.notification;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import push.PushFacade;
import push.PushListener;
import app.push.track.PushTracker;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler {

    private static final String TAG = "NotificationHandler";

    public static void dispatch(Context context, int channelType, String message) {
        // Empty or null messages are dropped before any logging or tracking.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        Log.d(TAG, String.format(Locale.US, "收到通知消息 channelType = %d, msg = %s", channelType, message));
        JSONObject json = parseMessage(message);
        // Unparseable text makes parseMessage return null, which ends dispatch without tracking.
        if (json == null) {
            return;
        }

        PushTracker.trackPushClick(context, json, String.valueOf(channelType));
        List<PushListener> listeners = PushFacade.getInstance().getListeners();

        for (PushListener listener : listeners) {
            boolean isNeedHandle = listener.handleNotification(context, channelType, json);
            // The link is read per listener, so if two listeners both return true, onLinkClick
            // runs once on each; a missing or empty link only logs an error.
            if (isNeedHandle) {
                String link = json.optString("link");
                if (TextUtils.isEmpty(link)) {
                    Log.e(TAG, "收到通知类型消息 link is Empty");
                } else {
                    listener.onLinkClick(context, channelType, link);
                }
            }

        }
    }

    public static JSONObject parseMessage(String message) {
        try {
            return new JSONObject(message);
        } catch (JSONException e) {
            Log.e(TAG, "收到通知消息解析失败~ " + Log.getStackTraceString(e));
        }
        return null;
    }

}
