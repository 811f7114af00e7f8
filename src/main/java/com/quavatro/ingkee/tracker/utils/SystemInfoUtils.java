package com.quavatro.ingkee.tracker.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public final class SystemInfoUtils {

    private SystemInfoUtils() {
    }

    public static boolean isVivoRom() {
        // The comparison ignores case, so "VIVO" matches too.
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * On vivo's Android 5.1 and 6.0, reading wifi details asks the user for location: true there
     * while the app lacks the location permission.
     */
    public static boolean needAskLocationPermissionVivo6(Context context) {
        // M is API 23 (6.0) and LOLLIPOP_MR1 is API 22 (5.1); any other version gives false.
        return isVivoRom()
                && (Build.VERSION.SDK_INT == Build.VERSION_CODES.M || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }
}
