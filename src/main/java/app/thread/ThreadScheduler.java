/*
 * The memoizing supplier creates and starts the thread on the first get(), and every later get()
 * returns that same thread.
 */
package app.thread;

import android.os.HandlerThread;

import androidx.core.util.Supplier;

import com.quavatro.ingkee.base.utils.guava.Suppliers;

/**
 * The app's background looper thread, started on first use.
 */
public final class ThreadScheduler {

    public static final Supplier<HandlerThread> WORKER_THREAD = Suppliers.memoize(() -> {
        HandlerThread thread = new HandlerThread("app-worker");
        thread.start();
        return thread;
    });

    private ThreadScheduler() {
    }
}
