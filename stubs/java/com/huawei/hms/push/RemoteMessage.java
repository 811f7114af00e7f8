package com.huawei.hms.push;

import android.os.Bundle;

/**
 * Stand-in for an HMS push message: its data payload, kept under "data" in the bundle it is made
 * from.
 */
public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getData() {
        return bundle.getString("data");
    }

    @Override
    public String toString() {
        return "RemoteMessage{data=" + getData() + '}';
    }
}
