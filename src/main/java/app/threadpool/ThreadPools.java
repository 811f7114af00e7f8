package app.threadpool;

import androidx.core.util.Supplier;

import com.quavatro.ingkee.base.utils.guava.Suppliers;

/**
 * Holder of the app's one shared thread pool, created on first use.
 */
public final class ThreadPools {

    /**
     * At least 4 threads. For example, 8 processors give 16 and 1 gives 4.
     */
    public static final Supplier<MonitoredExecutor> executorSupplier = Suppliers.memoize(
            () -> new MonitoredExecutor(Math.max(4, Runtime.getRuntime().availableProcessors() * 2)));

    private ThreadPools() {
    }
}
