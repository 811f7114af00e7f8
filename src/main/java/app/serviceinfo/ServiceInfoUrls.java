/*
 * Derives per-host names from a base URL: the service-info endpoint, a cache file name and a cache
 * key, each built from the URL's host with dots turned into underscores. isValidBaseUrl accepts
 * only a URL with a host and no path.
 */
package app.serviceinfo;

import android.net.Uri;
import android.text.TextUtils;

public class ServiceInfoUrls {
    /**
     * Adds exactly one slash between baseUrl and the endpoint path.
     */
    public static String buildInfoUrl(String baseUrl) {
        return baseUrl.endsWith("/") ?
                baseUrl + "api/v2/base/serviceinfo/info" : baseUrl + "/api/v2/base/serviceinfo/info";
    }

    public static String toCacheFileName(String baseUrl) {
        String name = "";
        Uri uri = Uri.parse(baseUrl);
        String host = uri.getHost();
        if (host != null) {
            name = host.replace(".", "_") + ".json";
        }
        return name;
    }

    /**
     * Without a host the key is the prefix alone, "service_info_cache_".
     */
    public static String toCacheKey(String baseUrl) {
        String key = "";
        Uri uri = Uri.parse(baseUrl);
        String host = uri.getHost();
        if (host != null) {
            key = host.replace(".", "_");
        }
        return "service_info_cache_" + key;
    }

    public static boolean isValidBaseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();
        if (!TextUtils.isEmpty(path)) {
            return false;
        }
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        return true;
    }

    /**
     * Throws NullPointerException when value is null.
     */
    public static boolean isEqual(String value, String other) {
        return value.equals(other);
    }

}
