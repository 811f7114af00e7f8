package net.ralvatia.dedup;

import net.renvatec.util.Preconditions;
import java.util.Optional;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * 维护一个收到的 msg id 缓存，每个 id 只有第一次收到时才返回 false，
 * 超过容量时删除最小的 id
 */

public class MsgIdCache {
    public final SortedSet<Long> ids;
    public final int capacity;

    public MsgIdCache(int capacity) {
        // Reverse order puts the largest id at first() and the smallest at last(), which maxId and
        // eviction rely on.
        ids = new TreeSet<>(Collections.<Long>reverseOrder());
        Preconditions.checkArgument(capacity > 0);
        this.capacity = capacity;
    }

    /**
     * 检查一个 msg id 使否已经被收到过了，并记录下来
     *
     * @param msgId 收到的 msg id
     * @return 这个 msg id 以前是否被收到过，如果被收到过了，这个方法返回 true，否则返回 false
     */
    public synchronized boolean markSeen(long msgId) {
        if (ids.contains(msgId)) {
            return true;
        }

        ids.add(msgId);

        // At most one id is added per call, so removing a single entry keeps size at capacity;
        // with capacity 2 and ids {5,3}, marking 7 evicts 3.
        if (ids.size() > capacity) {
            // 删除最小的
            Long min = ids.last();
            ids.remove(min);
        }

        return false;
    }


    /**
     * 拿到最大的msg id
     *
     * @return max：没有时，这个方法返回空的Option，否则是有内容的Option
     */
    public synchronized Optional<Long> maxId() {
        if (ids.isEmpty()) {
            return Optional.empty();
        } else {
            // first() is the largest id because of the reversed comparator.
            return Optional.of(ids.first());
        }
    }
}
