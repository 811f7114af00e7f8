/*
 * Runs work on Android's main thread through one Handler that is bound to the main Looper and
 * created lazily.
 */
package im.util;

import android.os.Handler;
import android.os.Looper;

/**
 * main thread runner
 */
public class MainThreadRunner {

    /**
     * Created on first use inside the class lock and shared after that.
     */
    public static Handler mainHandler = null;

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void runOnMainThread(Runnable runnable) {
        // The lock ensures only one Handler is created when several threads make their first call
        // at the same time.
        synchronized (MainThreadRunner.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        // On the main thread the runnable runs at once. From any other thread it is queued and
        // runs later.
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

}
