package app.threadpool;

import com.quavatro.ingkee.logger.IKLog;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared thread pool. A task that fails is logged instead of being lost in its Future.
 */
public class MonitoredExecutor extends ThreadPoolExecutor {
    private static final String TAG = "MonitoredExecutor";

    public MonitoredExecutor(int threads) {
        // Core and maximum size are equal and the queue is unbounded, so extra tasks wait in the
        // queue rather than adding threads or being rejected.
        super(threads, threads, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "app-pool-" + count.incrementAndGet());
                // Daemon threads do not keep the JVM alive.
                thread.setDaemon(true);
                return thread;
            }
        });
        // Lets even core threads end after 30 seconds idle, so an unused pool holds no threads.
        allowCoreThreadTimeOut(true);
    }

    @Override
    protected void afterExecute(Runnable runnable, Throwable throwable) {
        super.afterExecute(runnable, throwable);
        // A task from submit() catches its own exception, so throwable arrives null. The failure
        // is only reachable through get(), which returns at once because the task is done.
        if (throwable == null && runnable instanceof Future<?> && ((Future<?>) runnable).isDone()) {
            try {
                ((Future<?>) runnable).get();
            } catch (CancellationException e) {
                // A cancelled task is not a failure and is not logged.
                return;
            } catch (ExecutionException e) {
                // Unwraps the task's real exception for the log.
                throwable = e.getCause();
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
        }
        if (throwable != null) {
            IKLog.e(TAG, throwable);
        }
    }
}
