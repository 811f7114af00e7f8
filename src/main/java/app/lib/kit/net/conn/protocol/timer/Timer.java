/*
 * Wraps a ScheduledExecutorService so that at most one timeout task is armed per Timer. The
 * duration is fixed at construction.
 */
package app.lib.kit.net.conn.protocol.timer;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A one-shot timeout: schedule() arms it, replacing a task still armed, and cancel() disarms it.
 */
public class Timer {
    public final ScheduledExecutorService scheduler;
    public final long timeoutMs;
    public ScheduledFuture<?> future;

    public Timer(ScheduledExecutorService scheduler, long timeout, TimeUnit unit) {
        this.scheduler = scheduler;
        // The timeout is stored in milliseconds; for example, 5 seconds becomes 5000.
        this.timeoutMs = unit.toMillis(timeout);
    }

    public synchronized void schedule(Runnable task) {
        // Cancelling first keeps earlier tasks from firing, but a task already running is not
        // interrupted.
        cancel();
        future = scheduler.schedule(task, timeoutMs, TimeUnit.MILLISECONDS);
    }

    public synchronized void cancel() {
        if (future != null) {
            future.cancel(false);
            future = null;
        }
    }

    /**
     * Always the fixed timeout, because this timer does not back off.
     */
    public long nextDelay() {
        return timeoutMs;
    }
}
