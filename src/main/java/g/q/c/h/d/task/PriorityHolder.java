/*
 * Pairs a value with a download-task priority, substituting Priority.DEFAULT when no priority is
 * given.
 */
package g.q.c.h.d.task;

import com.quavatro.ingkee.network.download.task.Priority;

public class PriorityHolder<E> {
    public final Priority priority;
    public final E value;

    public PriorityHolder(Priority priority, E value) {
        this.priority = priority == null ? Priority.DEFAULT : priority;
        this.value = value;
    }
}
