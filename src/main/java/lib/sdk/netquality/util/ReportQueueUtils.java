package lib.sdk.netquality.util;

import java.util.Queue;

public final class ReportQueueUtils {

    private ReportQueueUtils() {
    }

    /** Adds report, dropping the oldest ones so the queue holds at most limit. */
    public static <E> void addWithLimit(E report, Queue<E> queue, int limit) {
        queue.add(report);
        // With limit 0 the new report is dropped at once, leaving the queue empty.
        while (queue.size() > limit) {
            queue.poll();
        }
    }
}
