/*
 * Builds a fresh mutable HashMap for each reply or event. The success forms reuse the failure
 * builders with code 0 and an empty message, so every map carries code and message, and only the
 * data forms add a third key.
 */
package app.plugin.im.flutter.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The reply and event envelope of the IM channel: {"code": 0 on success, "message": text,
 * "data": map}.
 */
public final class FlutterResults {

    private FlutterResults() {
    }

    public static Map<String, Object> success() {
        return failure(0, "");
    }

    public static Map<String, Object> successWithData(Map<String, Object> data) {
        return failureWithData(0, "", data);
    }

    public static Map<String, Object> failure(int code, String message) {
        Map<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("message", message);
        return result;
    }

    public static Map<String, Object> failureWithData(int code, String message, Map<String, Object> data) {
        // The data key is added on top of the two-key map; a null data still creates the key,
        // holding null.
        Map<String, Object> result = failure(code, message);
        result.put("data", data);
        return result;
    }
}
