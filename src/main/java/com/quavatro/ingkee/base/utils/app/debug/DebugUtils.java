package com.quavatro.ingkee.base.utils.app.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class DebugUtils {

    private DebugUtils() {
    }

    /**
     * True for a debuggable build of the app; false without a context.
     */
    public static boolean isDebug(Context context) {
        // Reads the installed app's flag, so a release build reports false.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
