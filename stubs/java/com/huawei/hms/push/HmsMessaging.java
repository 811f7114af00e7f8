package com.huawei.hms.push;

import android.content.Context;

/**
 * Plain stand-in for HMS messaging (the SDK is not served): there is no HMS here, so turning on
 * automatic init only records the switch and no token is ever requested.
 */
public final class HmsMessaging {
    private static final HmsMessaging instance = new HmsMessaging();

    public volatile boolean autoInitEnabled;

    public static HmsMessaging getInstance(Context context) {
        return instance;
    }

    /**
     * Only records the switch; HMS would then request a token.
     */
    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }
}
