/*
 * Turns a stored cache string into a CacheEntry by reading its "time" and "resultJsonStr" fields.
 * Empty or unparsable input yields an entry with an empty result stamped with the current time,
 * which readCache then drops.
 */
package app.network.request;

import android.text.TextUtils;

import org.json.JSONObject;

public class CacheParser {
    public static CacheEntry parseCache(String cacheBody) {
        long timestamp = System.currentTimeMillis();
        String resultJsonStr = "";
        if (!TextUtils.isEmpty(cacheBody)) {
            try {
                JSONObject jsonObject = new JSONObject(cacheBody);
                timestamp = jsonObject.optLong("time", System.currentTimeMillis());
                resultJsonStr = jsonObject.optString("resultJsonStr", "");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new CacheEntry(resultJsonStr, timestamp);
    }

}
