/*
 * Sends the connection's logging to four levels through one interface, so the output can be
 * redirected. Default forwards each call unchanged to android.util.Log with the same tag and
 * message.
 */
package net.renvatec.util;

import android.util.Log;

/**
 * Where the connection's logs go: the builder's log delegate, or Default, which prints to logcat.
 */
public interface LogPrinter {

    void error(String tag, String message, Throwable exception);

    void info(String tag, String message);

    void debug(String tag, String message);

    void warn(String tag, String message);

    /**
     * Logger's fallback whenever no config printer is available.
     */
    class Default implements LogPrinter {
        @Override
        public void error(String tag, String message, Throwable exception) {
            // Logger.error with no throwable passes null here.
            Log.e(tag, message, exception);
        }

        @Override
        public void info(String tag, String message) {
            Log.i(tag, message);
        }

        @Override
        public void debug(String tag, String message) {
            Log.d(tag, message);
        }

        @Override
        public void warn(String tag, String message) {
            Log.w(tag, message);
        }
    }
}
