/*
 * Passes each cache or network entry through a process-wide list of interceptors before it is
 * emitted. Each interceptor receives the previous one's result, and an empty list returns the
 * entry unchanged.
 */
package app.network.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CacheInterceptorChain {
    public static final Object lock = new Object();
    public static final List<CacheInterceptor> interceptors = new ArrayList();

    public interface CacheInterceptor {
        CacheEntry intercept(CacheEntry entry);
    }

    public static CacheEntry applyInterceptors(CacheEntry entry) {
        CacheEntry fixedEntry = entry;
        CacheInterceptor[] snapshot;
        synchronized (lock) {
            if (interceptors.isEmpty()) {
                return fixedEntry;
            }
            // Copying under the lock lets the interceptors run outside it, so an interceptor added
            // during a pass only applies from the next entry; changes to the list must hold lock
            // as well.
            snapshot = interceptors.toArray(new CacheInterceptor[interceptors.size()]);
        }

        for (CacheInterceptor interceptor : Arrays.asList(snapshot)) {
            fixedEntry = interceptor.intercept(fixedEntry);
        }
        return fixedEntry;
    }
}
