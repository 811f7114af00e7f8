/*
 * Stores the host user id as a long under key host_uid in private shared preferences, opened at
 * class load. getHostUid returns -1 when none is saved or after clearHostUid.
 */
package app.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.im.sdk.AppEnv;

public class HostUidStore {
    public static SharedPreferences PREFS = AppEnv.getInstance().getContext().getSharedPreferences("", Context.MODE_PRIVATE);

    public static void saveHostUid(long uid) {
        PREFS.edit().putLong("host_uid", uid).apply();
    }

    public static long getHostUid() {
        return PREFS.getLong("host_uid", -1);
    }

    public static void clearHostUid() {
        PREFS.edit().remove("host_uid").apply();
    }

}
