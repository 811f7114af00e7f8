package app.push.util;

import android.util.Pair;

import app.common.DebugTrace;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CollectionUtils {

    /**
     * Check if collection is empty when passing null
     *
     * @return return true if collection is null or if empty, else return false
     */
    public static <V> boolean isEmpty(Collection<V> collection) {
        // Null is treated the same as an empty collection.
        return null == collection || collection.isEmpty();
    }

    /**
     * Builds a map in the pairs' given order; a repeated key keeps its first position but takes
     * the later value.
     */
    @SafeVarargs
    public static <K, V> Map<K, V> toUnmodifiableMap(Pair<K, V>... nameValuePairs) {
        Map<K, V> map = new LinkedHashMap<>();
        for (Pair<K, V> pair : nameValuePairs) {
            K first = pair.first;
            // Null keys are rejected through DebugTrace before insertion.
            DebugTrace.checkNotNull(first);
            map.put(first, pair.second);
        }
        return Collections.unmodifiableMap(map);
    }

    public static <K, V> Pair<K, V> createPair(K k, V v) {
        DebugTrace.checkNotNull(k);
        return Pair.create(k, v);
    }

}
