/*
 * Holds one page of chat message entities and a count. The constructor sets both fields together.
 */
package app.im.sdk.core.message.model;

import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;

import java.util.List;

public class MessagePage<T extends NWChatMessageEntity<?>> {
    public List<T> items;
    public int count;

    public MessagePage(List<T> items, int count) {
        this.items = items;
        this.count = count;
    }
}
