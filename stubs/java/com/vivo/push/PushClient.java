package com.vivo.push;

import android.content.Context;

/**
 * Plain stand-in for the vivo push SDK's client (not served): this device has no vivo push
 * service, so push is not supported and no registration id exists, as the SDK answers on such a
 * device.
 */
public final class PushClient {
    private static final PushClient instance = new PushClient();

    public static PushClient getInstance(Context context) {
        return instance;
    }

    /**
     * Always false; the SDK checks the device.
     */
    public boolean isSupport() {
        return false;
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
    }

    public String getRegId() {
        return null;
    }
}
