package cn.shuzilm.core;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Plain stand-in for the device-ID vendor SDK, which is not served: it answers with ids derived
 * from the device's ANDROID_ID, stable on one device, so the app's polling for them ends.
 */
public final class Main {

    private Main() {
    }

    public static void init(Context context, String key) {
    }

    public static void getQueryID(Context context, String channel, String message, int flag, Listener listener) {
        listener.handler(deviceId(context, "smid"));
    }

    public static void getOpenAnmsID(Context context, Listener listener) {
        listener.handler(deviceId(context, "oaid"));
    }

    private static String deviceId(Context context, String kind) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((kind + ":" + androidId).getBytes()).toString();
    }
}
