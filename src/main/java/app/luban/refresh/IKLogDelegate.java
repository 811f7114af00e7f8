/*
 * Implements LogPrinter by forwarding to IKLog and appending the full stack trace to error
 * messages. Debug output goes to android.util.Log instead.
 */
package app.luban.refresh;

import android.util.Log;

import com.quavatro.ingkee.logger.IKLog;

import net.renvatec.util.LogPrinter;

public class IKLogDelegate implements LogPrinter {

    @Override
    public void error(String tag, String message, Throwable exception) {
        IKLog.e(tag, "%s, exception: %s", message, Log.getStackTraceString(exception));
    }

    @Override
    public void info(String tag, String message) {
        IKLog.i(tag, message);
    }

    @Override
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void warn(String tag, String message) {
        IKLog.w(tag, message);
    }
}
