/*
 * Builds a token from a JSON object's "key", "runcode" and "time", reading absent fields as "" or
 * 0.
 */
package net.ralvatia.validate;

import org.json.JSONObject;

public class AuthToken {

    public AuthToken(String key, String runcode, long time) {
    }

    public static AuthToken fromJson(JSONObject json) {
        String key = json.optString("key");
        String runcode = json.optString("runcode");
        long time = json.optLong("time");

        return new AuthToken(key, runcode, time);
    }
}
