package cn.jpush.android.api;

import android.content.Context;

/**
 * Plain stand-in for the JPush SDK's entry (the SDK is not served): there is no JPush cloud here,
 * so init connects nowhere and no registration id is ever handed out. The vendor's calls into the
 * app's JPushMessageReceiver are made as the SDK would make them.
 */
public final class JPushInterface {

    private JPushInterface() {
    }

    public static void init(Context context) {
    }

    /** The id the JPush cloud gave this device: none without it. */
    public static String getRegistrationID(Context context) {
        // Always empty here; the SDK returns the id once registered.
        return "";
    }
}
