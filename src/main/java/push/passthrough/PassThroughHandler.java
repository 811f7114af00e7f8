/*
 * Handles pass-through push messages: parses the JSON, drops messages with no taskid or with one
 * already seen, records the arrival, then posts to the main thread to hand the message to the comm
 * library's push listeners.
 */
package push.passthrough;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.wellara.luban.comm.api.LuBanComm;

import push.PushListener;
import app.push.track.PushTracker;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PassThroughHandler {

    /**
     * receivedTaskIds 用于消息去重。
     */
    public static final Set<String> receivedTaskIds = Collections.synchronizedSet(new HashSet<>());
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread called
     * handle.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final String TAG ="PassThroughHandler";


    public static void handle(final Context context,final int channelType, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }


        Log.d(TAG, String.format(Locale.US, "收到透传消息：channelType = %d, msg = %s", channelType, message));

        try {
            final JSONObject json = new JSONObject(message);
            String taskId = json.optString("taskid");
            // optString returns an empty string when taskid is absent, so such messages are
            // rejected before deduplication.
            if (TextUtils.isEmpty(taskId)) {
                Log.e(TAG, "收到透传消息, task is empty");
                return;
            }

            // The check is the add itself, so of two threads delivering the same task id at the
            // same moment only one gets past it. The set is never cleared and keeps growing for the
            // life of the process.
            if (!receivedTaskIds.add(taskId)) {
                Log.e(TAG, "收到重复的透传消息~:" + taskId);
                return;
            }
            // Tracking runs on the calling thread before the post, so the arrival is recorded
            // before any listener runs.
            PushTracker.trackPushArrive(context, toChannelString(channelType), json);
            // 切到主线程通知监听者
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Listeners come from LuBanComm, not from PushFacade's list, and are read when
                    // the posted task runs rather than when handle was called.
                    for (PushListener listener : LuBanComm.getInstance().getPushListeners()) {
                        listener.onPassThrough(context,channelType,json);
                    }
                }
            });

        } catch (JSONException e) {
            // Invalid JSON is only logged; the message is neither tracked nor delivered, and no
            // taskid is recorded.
            e.printStackTrace();
            Log.e(TAG, "收到透传消息解析失败~ " + android.util.Log.getStackTraceString(e));
        }


    }
    public static String toChannelString(int channelType) {
        // The channel code is passed on as its decimal string; for example, 3 becomes "3".
        return String.valueOf(channelType);
    }

}
