/*
 * Maps integer message type codes to the content class used for them, held in one lazily created
 * shared instance. The holder class is initialized on the first getInstance call. That is when the
 * constructor runs and registers the seven default codes: 2 to NWImageContent, and 1 and 30
 * through 34 to BaseMessageContent.
 */
package app.im.group;

import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.NWImageContent;

import java.util.HashMap;
import java.util.Map;

public class MessageTypeRegistry {
    public Map<Integer, Class<? extends BaseMessageContent>> messageTypes = new HashMap<>();

    public static MessageTypeRegistry getInstance() {
        return MessageTypeRegistry.InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        public static final MessageTypeRegistry INSTANCE = new MessageTypeRegistry();

        public static MessageTypeRegistry getInstance() {
            return INSTANCE;
        }
    }

    public Map<Integer, Class<? extends BaseMessageContent>> getMessageTypes() {
        return messageTypes;
    }

    public MessageTypeRegistry() {
        registerMessageType(2, NWImageContent.class);              // 图片
        registerMessageType(1, BaseMessageContent.class);
        registerMessageType(30, BaseMessageContent.class);
        registerMessageType(31, BaseMessageContent.class);
        registerMessageType(32, BaseMessageContent.class);
        registerMessageType(34, BaseMessageContent.class);
        registerMessageType(33, BaseMessageContent.class);
    }

    public <T extends BaseMessageContent> void registerMessageType(
            int type,
            Class<T> messageClass) {
        // put replaces any class already stored for the same code.
        messageTypes.put(type, messageClass);
    }

    public Class<? extends BaseMessageContent> findMessageType(int type) {
        // Returns null for a code that was never registered.
        return messageTypes.get(type);
    }
}
