/*
 * Carries one raw result body through the cache and network pipeline, whether read from the store
 * or received from a call, with its headers, creation time and a success flag that setError
 * clears.
 */
package app.network.request;

import okhttp3.Headers;

public class CacheEntry {
    public String resultJson;

    public boolean fromCache = false;
    public long timestamp;
    public Headers headers;
    public boolean success = true;
    public String errorMessage = "";

    public CacheEntry(String jsonResult, long cacheTimestamp) {
        this.resultJson = jsonResult;
        this.timestamp = cacheTimestamp;
    }

    public CacheEntry(String jsonResult, Headers respHeaders) {
        this.resultJson = jsonResult;
        this.timestamp = System.currentTimeMillis();
        this.headers = respHeaders;
    }

    public void setError(String errorMessage) {
        this.success = false;
        this.errorMessage = errorMessage;
    }
}
