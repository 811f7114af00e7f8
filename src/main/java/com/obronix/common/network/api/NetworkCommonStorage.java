/*
 * Stores the app key in the private preferences file nvwa_network_common, opened when the class
 * loads, so AppContext must already hold a context; writes use asynchronous apply.
 */
package com.obronix.common.network.api;

import android.content.Context;
import android.content.SharedPreferences;

import nvwa.context.AppContext;

public class NetworkCommonStorage {
    public static final String PREF_APP_KEY = "app_key";

    public static SharedPreferences sp = AppContext.getContext()
            .getSharedPreferences("nvwa_network_common", Context.MODE_PRIVATE);

    public static String getAppKey() {
        return sp.getString(PREF_APP_KEY, "");
    }

    public static void setAppKey(String appKey) {
        sp.edit().putString(PREF_APP_KEY, appKey).apply();
    }
}
