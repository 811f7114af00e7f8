/*
 * Provides a JSON logging entry point whose body discards every call.
 */
package app.luban.comm;

import org.json.JSONObject;

public final class JsonLogUtil {
    // Does nothing.
    public static void logJson(int logLevel, String tag, JSONObject json) {
    }
}
