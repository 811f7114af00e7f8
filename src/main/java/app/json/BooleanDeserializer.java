/*
 * Turns a JSON primitive into a Boolean for Gson, accepting real booleans, numbers and strings,
 * and falls back to false instead of returning null or throwing.
 */
package app.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * 兼容数字和字符串形式的 boolean 字段
 */
public class BooleanDeserializer implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        if (jsonElement.isJsonPrimitive()) {
            JsonPrimitive jsonPrimitive = jsonElement.getAsJsonPrimitive();
            if (jsonPrimitive.isBoolean()) {
                return jsonPrimitive.getAsBoolean();
            } else if (jsonPrimitive.isNumber()) {
                // Positive numbers are true; 0 and -3 give false, and 0.5 truncates to 0, so it is
                // false too.
                return jsonPrimitive.getAsInt() > 0;
            } else if (jsonPrimitive.isString()) {
                // Only the text true, in any letter case, counts; the strings "1" or "yes" give
                // false.
                return "true".equalsIgnoreCase(jsonPrimitive.getAsString());
            }
        }
        return false;
    }
}
