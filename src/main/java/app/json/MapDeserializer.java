/*
 * Converts a JSON object into nested HashMaps, ArrayLists and plain Java values for Gson.
 * deserialize accepts only objects, then toMap walks each member, with toValue and toList
 * recursing through arrays, and toPrimitive choosing Long, Double, Boolean or String. Whole
 * numbers become Long so large integers keep every digit instead of passing through double.
 */
package app.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *  整数解析为 long，64位的数字不会被转换成 double
 * 将 json 解析成 {@link java.util.Map} 类型
 */

public class MapDeserializer implements JsonDeserializer<HashMap<String, Object>> {

    /**
     * Builds a fresh HashMap for each object, so member order from the JSON is not kept.
     */
    public final HashMap<String, Object> toMap(final JsonObject jsonObject) {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> itemEntry : jsonObject.entrySet()) {
            final JsonElement member = itemEntry.getValue();
            String name = itemEntry.getKey();

            if (member.isJsonPrimitive()) {
                map.put(name, toPrimitive(member.getAsJsonPrimitive()));
            } else if (member instanceof JsonObject) {
                map.put(name, toMap(member.getAsJsonObject()));
            } else if (member.isJsonArray()) {
                map.put(name, toList(member.getAsJsonArray()));
            } else if (member.isJsonNull()){
                map.put(name, null);
            }
        }
        return map;
    }

    @Override
    public HashMap<String, Object> deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Arrays, primitives and JsonNull at the top level are rejected with a JsonParseException.
        if (!jsonElement.isJsonObject()) {
            throw new JsonParseException(jsonElement
                    + "is not instance of JsonObject, cannot be parsed to Map");
        } else {
            return toMap(jsonElement.getAsJsonObject());
        }
    }


    public final Object toPrimitive(JsonPrimitive primitive) {
        if (primitive.isNumber()) {
            String strInput = primitive.getAsString();
            // Exponent form is judged by value: 1e3 is whole and becomes Long 1000, while 2.5e-1
            // stays Double 0.25.
            if (strInput.contains("e") || strInput.contains("E")) {
                if (isWhole(primitive.getAsDouble())) {
                    return primitive.getAsLong();
                } else {
                    return primitive.getAsDouble();
                }
            } else {
                // A decimal point always means Double, even for 3.0; plain digits such as 12
                // become Long.
                if (strInput.contains(".")) {
                    return primitive.getAsDouble();
                } else {
                    return primitive.getAsLong();
                }
            }

        } else if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }

        return primitive.getAsString();
    }


    public final ArrayList<Object> toList(JsonArray array) {
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.size(); i++) {

            list.add(toValue(array.get(i)));
        }
        return list;
    }


    /**
     * JsonNull, and any element not matched above, becomes null inside lists.
     */
    public final Object toValue(JsonElement element) {
        if (element.isJsonPrimitive()) {
            return toPrimitive(element.getAsJsonPrimitive());
        } else if (element.isJsonObject()) {
            return toMap(element.getAsJsonObject());
        } else if (element.isJsonArray()) {
            return toList(element.getAsJsonArray());
        }
        return null;
    }


    /**
     * Casting to long truncates, so 2.0 is whole and 2.5 is not; a value beyond the long range
     * such as 1e20 clamps on the cast, compares unequal and stays Double.
     */
    public final boolean isWhole(double value) {
        return (long) value == value;
    }
}
