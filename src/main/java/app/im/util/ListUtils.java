/*
 * Small list helpers: predicate filtering, element conversion into new lists, and merging of
 * last-message fields between conversation lists.
 */
package app.im.util;

import com.obronix.common.newimcomponent.api.model.NWConversationEntity;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
    public interface Converter<T, R> {
        R call(T input);
    }

    /**
     * A null list yields an empty list; the input list is not modified.
     */
    public static <T> List<T> filter(List<T> lst, Converter<T, Boolean> pred) {
        List<T> rv = new ArrayList<>();
        if (lst != null) {
            for (T entry : lst) {
                if (pred.call(entry)) {
                    rv.add(entry);
                }
            }
        }
        return rv;
    }

    /**
     * Null or empty input returns a fresh empty list; otherwise the results keep input order.
     */
    public static <T, R> List<R> convert(List<T> lst, Converter<T, R> converter) {
        List<R> rv = new ArrayList<>();
        if (lst == null || lst.isEmpty()) {
            return rv;
        }
        for (T e : lst) {
            rv.add(converter.call(e));
        }
        return rv;
    }

    /**
     * Updates convList in place and returns that same list. Each conversation takes the
     * last-message fields from every merged entry with the same targetId, so the last match wins.
     * Unmatched conversations keep their values.
     */
    public static <T extends NWConversationEntity<?>> List<T> mergeConversations(List<T> convList, List<T> mergedConvList) {
        for (T conv : convList) {
            for (T mergedConv : mergedConvList) {
                if (conv.targetId == mergedConv.targetId) {
                    conv.lastMsgStatus = mergedConv.lastMsgStatus;
                    conv.isLastMsgLocal = mergedConv.isLastMsgLocal;
                    conv.lastMsgContent = mergedConv.lastMsgContent;
                    conv.lastMsgId = mergedConv.lastMsgId;
                    conv.updateTime = mergedConv.updateTime;
                }
            }
        }
        return convList;
    }
}
