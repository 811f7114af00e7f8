/*
 * Turns a message JSON string into the requested class through a runtime type adapter for
 * BaseMessageContent. Each call builds a fresh adapter and reads the message type registry again,
 * so the registry's current entries decide which subtype each type tag maps to. Callers normally
 * share the single instance returned by getInstance.
 */
package app.im.message;

import com.obronix.common.baselibcomponent.base.Singleton;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import app.im.group.MessageTypeRegistry;

import java.lang.reflect.Type;
import java.util.Map;

public class PayloadParser {

    public static Singleton<PayloadParser> instance = new Singleton<PayloadParser>() {
        @Override
        public PayloadParser create() {
            return new PayloadParser();
        }
    };

    public static PayloadParser getInstance() {
        return instance.get();
    }

    public PayloadParser() {
        // 预先获取共享的 NwGson 实例
        NwGson.get();
    }

    /**
     * targetField names the JSON field that carries the type tag, and target is cast to a
     * reflective Type that the builder receives. After the registry entries, targetField itself is
     * registered with BaseMessageContent and null data.
     */
    public <T> T parseContent(String content, Class<T> tClass, Class target, String targetField) {
        RuntimeTypeAdapter.Builder<BaseMessageContent> builder = new RuntimeTypeAdapter.Builder<>();
        builder.setTypeFieldName(targetField).setTargetClass(BaseMessageContent.class).setTargetType((Type) target);
        for (Map.Entry en : MessageTypeRegistry.getInstance().getMessageTypes().entrySet()) {
            // Keys become labels through String.valueOf, so an integer key 3 registers under the
            // tag "3".
            builder.registerSubtype(String.valueOf(en.getKey()), (Class) en.getValue());
        }
        builder.registerSubtypeWithData(targetField, BaseMessageContent.class, null);

        return builder.build().fromJson(content, tClass);
    }

}
