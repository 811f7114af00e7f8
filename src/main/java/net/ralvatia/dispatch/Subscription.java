/*
 * Holds one listener's event-name and message-type filter and calls the listener for each part of
 * a message that passes; "*" in either field matches any value.
 */
package net.ralvatia.dispatch;

import android.text.TextUtils;
import android.util.Log;

import net.renvatec.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subscription {
    public String eventName;
    public String msgType;
    public MessageListener listener;

    public Subscription(String eventName, String msgType, MessageListener listener) {
        this.eventName = eventName;
        this.msgType = msgType;
        this.listener = listener;
    }

    /**
     * With eventName "Post" and msgType "*", ("Post", "U_Block") matches; with msgType "U_Block",
     * ("Post", "") does not.
     */
    public final boolean matches(String evName, String msType) {
        boolean ret = true;
        if (!TextUtils.equals(eventName, "*")) {
            ret &= TextUtils.equals(eventName, evName);
        }
        if (!TextUtils.equals(msgType, "*")) {
            ret &= TextUtils.equals(msgType, msType);
        }
        return ret;
    }

    public void dispatch(String evName, JSONArray ms, JSONObject message) {
        if (ms == null || ms.length() < 1) {
            // Without an "ms" array the type is taken as empty, so only a "*" or empty msgType can
            // fire here.
            if (matches(evName, "")) {
                listener.onMessage(message);
            }
        } else {
            int maxLen = ms.length();
            for (int i = 0; i < maxLen; i++) {
                JSONObject msg = ms.optJSONObject(i);
                String msgType = msg.optString("tp");
                if (matches(evName, msgType)) {
                    JSONArray tmp = new JSONArray();
                    tmp.put(msg);
                    try {
                        // Changes the shared message in place: each matching entry replaces "ms"
                        // with a one-element array, so the listener runs once per match, and an
                        // object it keeps will show later rewrites.
                        message.put("ms", tmp);
                    } catch (JSONException e) {
                        Logger.warn("MsgDispatcher", "更新ms失败 -> " + Log.getStackTraceString(e));
                    }
                    listener.onMessage(message);
                }
            }
        }

    }
}
