/*
 * Reports push events to Trackers as "action" events: the notification switch state, a message
 * arrival and a message click. Arrival and click records are filled the same way from the push
 * payload and the device build fields. They differ only in the event name and in is_notify, which
 * is 0 for arrival and 1 for click. The two methods take type and payload in opposite orders.
 */
package app.push.track;

import android.content.Context;
import android.os.Build;

import com.wellara.luban.comm.push.track.entity.TrackPushArrive;
import com.wellara.luban.comm.push.track.entity.TrackPushClick;
import com.wellara.luban.comm.push.track.entity.TrackPushSwitchMoni;
import com.quavatro.ingkee.tracker.Trackers;

import app.push.util.PushUtils;

import org.json.JSONObject;

/**
 * Push event tracker
 */
public class PushTracker {

    public static void trackPushSwitchMoni(Context context) {
        TrackPushSwitchMoni trackPushSwitchMoni = new TrackPushSwitchMoni();
        // Status is the string on or off, depending on whether the app's notifications are
        // currently enabled.
        trackPushSwitchMoni.status = PushUtils.isNotificationEnabled(context) ? "on" : "off";

        Trackers.getInstance().sendTrackData(trackPushSwitchMoni, "push_switch_moni", "action", false);
    }

    public static void trackPushArrive(Context context, String type, JSONObject payload) {
        TrackPushArrive trackPushArrive = new TrackPushArrive();

        // optString yields an empty string for a missing key, so absent payload fields are sent
        // empty instead of causing a failure.
        trackPushArrive.task_id = payload.optString("taskid");
        // timestamp is the local send time in milliseconds, while msg_timestamp keeps the value
        // carried in the payload.
        trackPushArrive.timestamp = String.valueOf(System.currentTimeMillis());
        trackPushArrive.msg_timestamp = payload.optString("timestamp");
        trackPushArrive.agg_type = payload.optString("agg_type");
        trackPushArrive.push_type = type;
        trackPushArrive.is_notify = 0;
        trackPushArrive.notify_enabled = PushUtils.isNotificationEnabled(context) ? 1 : 0;

        trackPushArrive.brand = Build.BRAND;
        trackPushArrive.model = Build.MODEL;
        trackPushArrive.build_incremental = Build.VERSION.INCREMENTAL;

        Trackers.getInstance().sendTrackData(trackPushArrive, "lb_push_arrive", "action", false);
    }

    public static void trackPushClick(Context context, JSONObject payload, String type) {
        TrackPushClick trackPushClick = new TrackPushClick();

        trackPushClick.task_id = payload.optString("taskid");
        trackPushClick.timestamp = String.valueOf(System.currentTimeMillis());
        trackPushClick.msg_timestamp = payload.optString("timestamp");
        trackPushClick.agg_type = payload.optString("agg_type");
        trackPushClick.push_type = type;
        trackPushClick.is_notify = 1;
        trackPushClick.notify_enabled = PushUtils.isNotificationEnabled(context) ? 1 : 0;

        trackPushClick.brand = Build.BRAND;
        trackPushClick.model = Build.MODEL;
        trackPushClick.build_incremental = Build.VERSION.INCREMENTAL;

        Trackers.getInstance().sendTrackData(trackPushClick, "lb_push_click", "action", false);
    }
}
