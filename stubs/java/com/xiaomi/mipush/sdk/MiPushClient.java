package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Plain stand-in for the MiPush SDK's client (the SDK is not served): there is no MiPush cloud
 * here, so registering reaches nothing and no registration id is handed out. The vendor's calls
 * into the app's PushMessageReceiver are made as the SDK would make them.
 */
public final class MiPushClient {

    private MiPushClient() {
    }

    /**
     * Does nothing; the SDK registers with MiPush.
     */
    public static void registerPush(Context context, String appId, String appKey) {
    }

    /** The id the MiPush cloud gave this device: none without it. */
    public static String getRegId(Context context) {
        return null;
    }
}
