package app.sdk.core.network.cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.PreferenceStore;

/**
 * Keeps the last good reply of each cached request, with the time it was saved, in the form
 * CacheParser reads: {"time": millis, "resultJsonStr": reply}.
 */
public final class CacheStore {

    private CacheStore() {
    }

    private static SharedPreferences prefs() {
        return PreferenceStore.getApplication().getSharedPreferences("http_cache", Context.MODE_PRIVATE);
    }

    /** The saved entry, or "" when there is none. */
    public static String load(String key) {
        // Callers must treat "" as a miss.
        return prefs().getString(key, "");
    }

    public static void save(String key, String json) {
        try {
            JSONObject entry = new JSONObject();
            // Epoch millis, so an entry's age is System.currentTimeMillis() minus this.
            entry.put("time", System.currentTimeMillis());
            entry.put("resultJsonStr", json);
            // apply writes to disk asynchronously. A load right after sees the new value, but a
            // crash before the write may lose it.
            prefs().edit().putString(key, entry.toString()).apply();
        } catch (JSONException e) {
            // Both names are non-null literals, so put is not expected to throw here.
            throw new IllegalStateException(e);
        }
    }
}
