package com.ishumei.smantifraud;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Plain stand-in for the anti-fraud SDK (an outside service, not rebuilt): create gives the device
 * an id derived from its ANDROID_ID, stable on one device.
 */
public final class SmAntiFraud {
    private static volatile String deviceId = "";

    private SmAntiFraud() {
    }

    public static class SmOption {
        public void setOrganization(String organization) {
        }

        public void setAppId(String appId) {
        }

        public void setFirst(boolean first) {
        }
    }

    public static void create(Context context, SmOption option) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = UUID.nameUUIDFromBytes(("smantifraud:" + androidId).getBytes()).toString();
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
