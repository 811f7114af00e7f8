/*
 * Gson deserializer that turns a JSON object into a HashMap of plain Java values, walking nested
 * objects and arrays recursively. deserialize rejects non-object input, then deserializeJsonObj
 * maps each entry: objects become nested HashMaps, arrays become ArrayLists through
 * deserializeJsonElement, JSON null becomes a null value, and primitives go through
 * deserializeJsonPrimitive, which picks Long, Double, Boolean or String.
 */
package com.obronix.common.baselibcomponent.utils.gson;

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

public class MapDeserializer implements JsonDeserializer<HashMap<String, Object>> {
    /**
     * 递归 share 重写了Gson的map解析
     */

    private ArrayList<Object> deserializeJsonArray(JsonArray jsonArray) {
        ArrayList arrayList = new ArrayList();

        // Elements keep their order, and a JSON null element is added as null.
        for (int i = 0; i < jsonArray.size(); i++) {
            Object object = deserializeJsonElement(jsonArray.get(i));
            arrayList.add(object);
        }
        return arrayList;
    }

    /**
     * JsonElement可能是一个jsonObj，也可能是一个jsonArray或其他
     */
    private Object deserializeJsonElement(JsonElement jsonElement) {

        if (jsonElement.isJsonPrimitive()) {
            return deserializeJsonPrimitive(jsonElement.getAsJsonPrimitive());
        } else if (jsonElement.isJsonObject()) {
            return deserializeJsonObj(jsonElement.getAsJsonObject());
        } else if (jsonElement.isJsonArray()) {
            return deserializeJsonArray(jsonElement.getAsJsonArray());
        }
        // Reached for JsonNull, so nulls inside arrays stay null.
        return null;
    }

    private HashMap<String, Object> deserializeJsonObj(JsonObject jsonObject) {
        HashMap<String, Object> resultMap = new HashMap<>();

        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {

            JsonElement jsonElement = entry.getValue();
            if (jsonElement.isJsonPrimitive()) {
                // 直接进行本地基础类型解析
                Object obj = deserializeJsonPrimitive(jsonElement.getAsJsonPrimitive());
                resultMap.put(entry.getKey(), obj);

            } else if (jsonElement instanceof JsonObject) {
                // 对map的字段进行深度赋值解析
                Object obj = deserializeJsonObj(jsonElement.getAsJsonObject());
                resultMap.put(entry.getKey(), obj);
            } else if (jsonElement.isJsonArray()) {
                Object obj = deserializeJsonArray(jsonElement.getAsJsonArray());
                resultMap.put(entry.getKey(), obj);
            } else if (jsonElement.isJsonNull()) {
                resultMap.put(entry.getKey(), null);
            }
        }

        return resultMap;
    }

    /**
     * 本地解析单元
     */
    private Object deserializeJsonPrimitive(JsonPrimitive jsonPrimitive) {
        Object obj;
        // Numbers become Long unless they need a fraction: "42" gives 42L, "2.5" gives Double 2.5,
        // and in exponent form "1.5e2" is 150.0, which passes isInteger and is returned as 150L,
        // while "2.5e-1" stays Double 0.25.
        if (jsonPrimitive.isNumber()) {
            String number = jsonPrimitive.getAsString();
            //一并处理科学计数法的情况
            if (number.contains("e") || number.contains("E")) {
                if (isInteger(jsonPrimitive.getAsDouble()))
                    obj = jsonPrimitive.getAsLong();
                else
                    obj = jsonPrimitive.getAsDouble();
            } else {
                // Only '.' marks a fraction here, so without an exponent a digits-only number is
                // read with getAsLong.
                if (number.contains("."))
                    obj = jsonPrimitive.getAsDouble();
                else
                    obj = jsonPrimitive.getAsLong();
            }
        } else if (jsonPrimitive.isBoolean()) {
            obj = jsonPrimitive.getAsBoolean();
        } else {
            // Anything else, strings included, is returned through getAsString.
            obj = jsonPrimitive.getAsString();
        }
        return obj;
    }

    private boolean isInteger(double number) {
        // Treats a double as whole when it lies within 1e-6 of its value truncated toward zero, so
        // 3.0000001 counts as 3 but 2.5 does not.
        return Math.abs(number - (long) number) < 1e-6;
    }

    /**
     * 从json解析成为map
     *
     * @param json    serverContent
     * @param typeOfT map.class
     * @param context Gson.builder上下文环境
     * @return map 返参，put基础类型
     * @throws JsonParseException json不是JsonObject时
     */
    @Override
    public HashMap<String, Object> deserialize(JsonElement json,
                                               Type typeOfT,
                                               JsonDeserializationContext context)
            throws JsonParseException {
        //对map进行覆写解析
        if (!json.isJsonObject()) {
            // A top-level array or primitive fails here rather than producing a map.
            throw new JsonParseException(json + "is not instance of JsonObject, cannot be parsed to Map");
        }
        return deserializeJsonObj(json.getAsJsonObject());
    }
}
