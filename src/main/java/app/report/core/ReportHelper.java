package app.report.core;

import android.content.Context;

import com.quavatro.ingkee.logger.IKLog;

/**
 * Crash reports: once initialised with the app's context, an uncaught exception is written to the
 * app's log before the previous handler ends the process.
 */
public final class ReportHelper {
    private static final String TAG = "ReportHelper";

    private static volatile Context appContext;

    private ReportHelper() {
    }

    /** Does nothing without a context or when already initialised. */
    public static synchronized void init(Context context) {
        // A second install would wrap this handler around itself and log every crash twice.
        if (context == null || appContext != null) {
            return;
        }
        // The application context is kept so that the static field never holds an Activity.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // This is captured before replacing, so the crash still reaches the handler that ends the
        // process.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            IKLog.e(throwable, "crash of %s in %s", appContext.getPackageName(), thread.getName());
            // Without a previous handler the crash is only logged, and nothing here ends the
            // process.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
