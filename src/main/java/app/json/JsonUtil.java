/*
 * Converts objects to and from JSON with the Gson instance that NwGson.get() returns. Text Gson
 * can't parse yields null instead of an exception, while other exceptions still propagate. parse
 * and the Class overload both end in the Type version.
 */
package app.json;

import com.google.gson.JsonParseException;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import java.lang.reflect.Type;

/**
 * JSON through the app's shared Gson. A text that can't be read gives null.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static String toJson(Object value) {
        return NwGson.get().toJson(value);
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return NwGson.get().fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return fromJson(json, (Type) type);
    }

    public static <T> T parse(String json, Class<T> type) {
        return fromJson(json, type);
    }
}
