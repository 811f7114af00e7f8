package com.obronix.common.baselibcomponent.utils.flutter;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import java.util.HashMap;
import java.util.Map;

/**
 * The reply envelope sent to Dart: {"code": 0 on success, "message": text, "data": value}. A data
 * object other than a map is turned into one through its JSON form, so its @SerializedName keys
 * reach Dart and the standard codec can carry it.
 */
public final class FlutterResponse {

    private FlutterResponse() {
    }

    public static Map<String, Object> success() {
        // This is code 0 with an empty message and no data key.
        return error(0, "");
    }

    public static Map<String, Object> success(Object data) {
        Map<String, Object> response = success();
        // Null and maps pass unchanged. Anything else is turned into a map through its JSON form.
        response.put("data", data == null || data instanceof Map ? data : NwGson.get().fromJson(NwGson.get().toJson(data), HashMap.class));
        return response;
    }

    public static Map<String, Object> error(int code, String message) {
        // A new map on every call, so callers may add keys.
        Map<String, Object> response = new HashMap<>();
        response.put("code", code);
        response.put("message", message);
        return response;
    }
}
