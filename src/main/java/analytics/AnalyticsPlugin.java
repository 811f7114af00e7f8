/*
 * Bridges the "inke_data_analytics" Flutter channel to the Trackers singleton. On attach the
 * plugin keeps the application context and registers itself as the channel's handler. "init"
 * checks the upload URL, records whether uploading is enabled and starts Trackers with a
 * TrackerConfigImpl. "track" strips four control keys from the argument map and forwards the rest
 * as event data. The uploadEnabled field links the two calls: it starts false, so "track" answers
 * false until an "init" that does not disable uploading, yet the event is forwarded either way.
 */
package analytics;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.quavatro.ingkee.tracker.Trackers;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.lang.reflect.Method;
import java.util.Map;

public class AnalyticsPlugin implements FlutterPlugin, MethodCallHandler {
    /// Channel between Flutter and the native side; its handler is set on attach
    /// and cleared when the plugin is detached from the Flutter Engine
    public MethodChannel channel;
    public Context context;
    public boolean uploadEnabled;

    /**
     * Returns the stored context when it is itself an Application; otherwise, including after
     * detach has set it to null (instanceof is false for null), it asks ActivityThread for the
     * current application and returns null if that lookup fails or yields nothing.
     */
    public final Application getApplication() {
        if (this.context instanceof Application) {
            return (Application) this.context;
        }

        // Fall back to the current application via reflection
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method m = activityThread.getMethod("currentApplication");
            // currentApplication is static, so invoke gets no target object.
            Application app = (Application) m.invoke(null);

            if (null != app) {
                return app;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        context = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_data_analytics");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        // After this, getApplication can no longer use the context and relies only on the
        // reflection path.
        context = null;
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("init")) {
            String uploadUrl = call.argument("uploadUrl");
            if (uploadUrl == null || uploadUrl.isEmpty()) {
                // A missing or empty URL is rejected before Trackers is touched, so neither the
                // enable flag nor the tracker is changed.
                throw new IllegalArgumentException("uploadUrl can not be null or empty!!");
            } else {
                Boolean needUpload = call.argument("needUpload");
                // Only an explicit false disables uploading: {"needUpload": false} gives false,
                // while an absent key or true gives true.
                uploadEnabled = needUpload == null || needUpload == true;
                Trackers.getInstance().setEnable(uploadEnabled);
                Trackers.getInstance().init(getApplication(), new TrackerConfigImpl(uploadUrl));
                result.success(true);
            }
        } else if (call.method.equals("track")) {
            Object params = call.arguments;

            if (params instanceof Map) {
                Map<String, Object> body = (Map)params;
                // String.valueOf turns a missing "eid" or "etype" into the four-letter string
                // "null" rather than a null reference.
                String eid = String.valueOf(body.get("eid"));
                Boolean path = (Boolean)body.get("path");
                Boolean isRealTime = (Boolean)body.get("isRealTime");
                String etype = String.valueOf(body.get("etype"));
                // These removals act on the decoded argument map itself, so only the caller's
                // custom properties are left in body when it reaches sendTrackData.
                body.remove("eid");
                body.remove("path");
                body.remove("isRealTime");
                body.remove("etype");
                // A missing "isRealTime" counts as false.
                Trackers.getInstance().sendTrackData(body, eid, etype, isRealTime != null && isRealTime);

                // The reply reports the flag from the last "init"; it does not say whether the
                // event itself was sent.
                if (!uploadEnabled) {
                    result.success(false);
                } else {
                    result.success(true);
                }
            } else {
                // The message text is passed as the error code, with empty message and details.
                result.error("埋点参数必须为Map类型", "", "");
            }
        } else {
            result.notImplemented();
        }
    }
}
