/*
 * Hands out positive int ids, starting at 1.
 */
package app.util;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {

    public static AtomicInteger mAtomicInteger= new AtomicInteger(0);

    /**
     * synchronized keeps the reset and the next increment together; after overflow the sequence
     * restarts at 1.
     */
    public static synchronized int nextId() {
        int value = mAtomicInteger.incrementAndGet();
        if (value < 0) {
            mAtomicInteger.getAndSet(0);
            value = mAtomicInteger.incrementAndGet();
        }
        return value;
    }
}
