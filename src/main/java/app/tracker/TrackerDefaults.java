package app.tracker;

import com.quavatro.ingkee.tracker.TrackerConfig;

import java.util.HashMap;

import okhttp3.OkHttpClient;

/**
 * Fallback values used when a TrackerConfig supplies none: not debuggable, zero retry interval,
 * null extras and client, empty strings.
 */
public final class TrackerDefaults {

    public static boolean isDebuggableDefault(TrackerConfig config) {
        return false;
    }

    public static int getRetryIntervalDefault(TrackerConfig config) {
        return 0;
    }

    public static HashMap getExtrasDefault(TrackerConfig config) {
        return null;
    }

    public static String getSourceInfoDefault(TrackerConfig config) {
        return "";
    }

    public static String getLogIdDefault(TrackerConfig config) {
        return "";
    }

    public static OkHttpClient getOkHttpClientDefault(TrackerConfig config) {
        return null;
    }

    public static String getMdPathDefault(TrackerConfig config) {
        return "";
    }

    public static String getBizDefault(TrackerConfig config) {
        return "";
    }
}
