/*
 * Keeps a conversation property update listener typed to one conversation entity class; the Class
 * argument only fixes T and is not stored.
 */
package app.im.listener;

import com.obronix.common.newimcomponent.api.listener.ConversationPropertyUpdateListener;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;

public class ConversationPropertyHolder<T extends NWConversationEntity<?>> {
    public ConversationPropertyUpdateListener<T> listener;

    public ConversationPropertyHolder(Class<T> clazz, ConversationPropertyUpdateListener<T> listener) {
        this.listener = listener;
    }
}
