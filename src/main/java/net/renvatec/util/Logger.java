/*
 * A static front for logging. Each call looks the printer up afresh, so a config installed or
 * replaced later takes effect from the next line logged. Levels map one to one, except that log
 * goes to info or to error, and debug with a throwable folds the stack trace into the message.
 */
package net.renvatec.util;

import android.util.Log;

import app.luban.core.NetworkConfig;
import app.luban.core.SdkHolder;

/**
 * The connection's log calls, handed to the LogPrinter of the current config, or to logcat before
 * there is one.
 */
public final class Logger {
    /**
     * A single shared fallback, created when the class loads.
     */
    private static final LogPrinter DEFAULT = new LogPrinter.Default();

    private static LogPrinter printer() {
        NetworkConfig config = SdkHolder.getInstance().config;
        // Before setup there may be no config, and a config may carry no printer; in either case
        // DEFAULT is used.
        LogPrinter printer = config == null ? null : config.getLogPrinter();
        return printer == null ? DEFAULT : printer;
    }

    public static void log(String tag, String message) {
        printer().info(tag, message);
    }

    public static void log(String tag, String message, Throwable t) {
        printer().error(tag, message, t);
    }

    public static void info(String tag, String message) {
        printer().info(tag, message);
    }

    public static void warn(String tag, String message) {
        printer().warn(tag, message);
    }

    public static void debug(String tag, String message) {
        printer().debug(tag, message);
    }

    public static void debug(String tag, String message, Throwable t) {
        printer().debug(tag, message + "\n" + Log.getStackTraceString(t));
    }

    public static void error(String tag, String message) {
        printer().error(tag, message, null);
    }

    public static void error(String tag, String message, Throwable t) {
        printer().error(tag, message, t);
    }
}
