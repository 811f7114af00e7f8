package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

/**
 * Plain stand-in for the OPPO push SDK (not served): this device has no OPPO push service, so push
 * is not supported and nothing registers, as the SDK answers on such a device.
 */
public final class HeytapPushManager {

    private HeytapPushManager() {
    }

    public static void init(Context context, boolean debug) {
    }

    /**
     * Always false here; the SDK checks the device's push service.
     */
    public static boolean isSupportPush() {
        return false;
    }

    public static void requestNotificationPermission() {
    }

    public static String getRegisterID() {
        return null;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
    }
}
