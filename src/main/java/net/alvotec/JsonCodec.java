/*
 * Serializer that hands both directions to JsonUtil; deserialize takes a reflective Type, so
 * generic targets such as lists can be restored.
 */
package net.alvotec;

import app.json.JsonUtil;

import java.lang.reflect.Type;

public class JsonCodec implements app.pickle.Serializer {

    @Override
    public <T> String toJson(T aValue) {
        return JsonUtil.toJson(aValue);
    }

    @Override
    public <T> T deserialize(String aJson, Type aType) {
        return JsonUtil.fromJson(aJson, aType);
    }

}
