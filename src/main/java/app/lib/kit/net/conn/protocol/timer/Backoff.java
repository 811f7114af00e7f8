package app.lib.kit.net.conn.protocol.timer;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Retry delays: each schedule() waits the current delay and then multiplies it by the factor, up
 * to the cap (400, 600, 900, 1350, 2000 ms for 400, 1.5 and 2000). One retry is pending at a time:
 * asking again while one waits changes nothing. reset() goes back to the first delay.
 */
public class Backoff {
    public final long initialDelay;
    public final float factor;
    public final long maxDelay;
    public long delay;
    public ScheduledFuture<?> pending;

    public Backoff(long initialDelay, float factor, long maxDelay) {
        this.initialDelay = initialDelay;
        this.factor = factor;
        this.maxDelay = maxDelay;
        this.delay = initialDelay;
    }

    public synchronized void schedule(ScheduledExecutorService scheduler, Runnable task) {
        if (pending != null) {
            return;
        }
        // pending is cleared before the task runs, so the task itself can schedule the next retry.
        pending = scheduler.schedule(() -> {
            synchronized (Backoff.this) {
                pending = null;
            }
            task.run();
        }, delay, TimeUnit.MILLISECONDS);
        // The cast truncates, for example 1350 * 1.5 = 2025 before the cap. A delay of 0 stays 0
        // whatever the factor.
        delay = Math.min((long) (delay * factor), maxDelay);
    }

    public synchronized void reset() {
        // A pending retry stays scheduled. Only the delays after it start over.
        delay = initialDelay;
    }

    public synchronized void cancel() {
        if (pending != null) {
            // false lets a retry that has already started run to the end.
            pending.cancel(false);
            pending = null;
        }
    }
}
