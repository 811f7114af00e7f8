/*
 * Precondition and warning helpers. In debuggable builds a failed checkPrecondition throws
 * AssertionError, and otherwise it only logs an error through IKLog. warnIf logs a warning when
 * its condition is true. Messages are formatted only when they are thrown or logged.
 */
package app.im.util;

import com.quavatro.ingkee.logger.IKLog;

import app.im.sdk.AppEnv;

public class ImLog {
    public static void checkPrecondition(boolean expr, String format, Object... objects) {
        if (isDebugBuild()) {
            if (!expr) {
                throw new AssertionError(String.format(format, objects));
            }
        } else {
            if (!expr) {
                IKLog.e("ImSdk", "PRE-CONDITION ERROR: " + String.format(format, objects));
            }
        }
    }

    public static void warnIf(boolean expr, String format, Object... args) {
        if (expr) {
            IKLog.w("ImSdk", "WARN: " + String.format(format, args));
        }
    }

    public static boolean isDebugBuild() {
        return AppEnv.getInstance().isDebuggable();
    }
}
