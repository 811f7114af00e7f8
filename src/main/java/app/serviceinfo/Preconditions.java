/*
 * Runtime contract checks for the service-info code that throw in debug builds and only log in
 * release builds. Every check reads the mode through isDebugMode, which asks the
 * ServiceInfoManager singleton, so that manager must be reachable before any check runs. On
 * failure the debug path throws AssertionError with the built message, while the release path logs
 * it at error level under the "ServiceInfo" tag, prefixed with the kind of check, and the caller
 * carries on. The Condition and Supplier overloads defer the test and the message, but the test
 * still runs in both modes.
 */
package app.serviceinfo;

import androidx.core.util.Supplier;

import com.quavatro.ingkee.logger.IKLog;

public class Preconditions {

    /**
     * The test runs inside this method, and the supplier is called only when the test fails, which
     * suits messages that are costly to build, like the duplicate-key report in
     * ServiceInfoHolder.buildUrlMap.
     */
    public static void checkInvariant(Condition condition, Supplier<String> message) {
        if (isDebugMode()) {
            if (!condition.test()) {
                throw new AssertionError(message.get());
            }
        } else {
            if (!condition.test()) {
                IKLog.e("ServiceInfo", "INVARIANT ERROR: " + message.get());
            }
        }
    }

    /**
     * Deferred boolean test, so callers can wrap checks that do real work, such as reloading
     * storage and comparing JSON.
     */
    public interface Condition {
        boolean test();
    }

    public static void checkPreCondition(Condition condition, String errorMsgFormat,
                                         Object...args) {
        if (isDebugMode()) {
            if (!condition.test()) {
                throw new AssertionError(String.format(errorMsgFormat, args));
            }
        } else {
            if (!condition.test()) {
                IKLog.e("ServiceInfo", "PRE-CONDITION ERROR: " + String.format(errorMsgFormat, args));
            }
        }
    }

    /**
     * The caller has already evaluated the boolean here, so any work in that expression happens
     * even when the check passes; String.format runs only on failure.
     */
    public static void checkPreCondition(boolean condition, String errorMsgFormat,
                                         Object...args) {

        if (isDebugMode()) {
            if (!condition) {
                throw new AssertionError(String.format(errorMsgFormat, args));
            }
        } else {
            if (!condition) {
                IKLog.e("ServiceInfo", "PRE-CONDITION ERROR: " + String.format(errorMsgFormat, args));
            }
        }
    }

    /**
     * Unlike the check methods, this logs when the condition is true, and it never throws in
     * either mode.
     */
    public static void warn(boolean condition, String format, Object... args) {
        if (condition) {
            IKLog.w("ServiceInfo", "WARN: " + String.format(format, args));
        }
    }

    public static void checkPostCondition(boolean condition, String errorMsgFormat,
                                          Object... args) {
        if (isDebugMode()) {
            if (!condition) {
                throw new AssertionError(String.format(errorMsgFormat, args));
            }
        } else {
            if (!condition) {
                IKLog.e("ServiceInfo", "POST-CONDITION ERROR: " + String.format(errorMsgFormat, args));
            }
        }
    }

    public static void checkPreCondition(Condition condition, Supplier<String> message) {
        if (isDebugMode()) {
            if (!condition.test()) {
                throw new AssertionError(message.get());
            }
        } else {
            if (!condition.test()) {
                IKLog.e("ServiceInfo", "PRE-CONDITION ERROR: " + message.get());
            }
        }
    }

    public static void checkPostCondition(boolean condition, Supplier<String> message) {
        if (isDebugMode()) {
            if (!condition) {
                throw new AssertionError(message.get());
            }
        } else {
            if (!condition) {
                IKLog.e("ServiceInfo", "POST-CONDITION ERROR: " + message.get());
            }
        }
    }

    public static void checkInvariant(boolean condition, String messageFormat, Object...args) {
        if (isDebugMode()) {
            if (!condition) {
                throw new AssertionError(String.format(messageFormat, args));
            }
        } else {
            if (!condition) {
                IKLog.e("ServiceInfo", "INVARIANT ERROR: " + String.format(messageFormat, args));
            }
        }
    }

    public static void checkPostCondition(Condition condition, String errorMsgFormat,
                                          Object... args) {
        if (isDebugMode()) {
            if (!condition.test()) {
                throw new AssertionError(String.format(errorMsgFormat, args));
            }
        } else {
            if (!condition.test()) {
                IKLog.e("ServiceInfo", "POST-CONDITION ERROR: " + String.format(errorMsgFormat, args));
            }
        }
    }

    /**
     * Read on every call rather than cached, so each check follows the manager's current debug
     * flag.
     */
    public static boolean isDebugMode() {
        return ServiceInfoManager.getInstance().isDebug();
    }

}
