/*
 * Appends the entries of parameter maps to a URL as a query string, choosing ? or & so the new
 * pairs join any query already present.
 */
package app.network.request;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class UrlBuilder {

    /**
     * Despite the name, each call returns a new instance; the class holds no state.
     */
    public synchronized static UrlBuilder getInstance() {
        return new UrlBuilder();
    }

    public String buildUrl(String url, Map<String, Object>... params) {
        // A null or empty URL throws IllegalAccessError, which is an Error rather than an
        // exception.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalAccessError("URL为空");
        }

        StringBuffer result = new StringBuffer();
        Uri uri = Uri.parse(url);
        Set<String> paramsKey = uri.getQueryParameterNames();
        // path?a=1 gains a trailing &, path gains a trailing ?, and path? is kept as it is.
        if (paramsKey.size() != 0) {
            result.append(url + "&");
        } else if (url.charAt(url.length() - 1) != '?') {
            result.append(url + "?");
        } else {
            // 已以 '?' 结尾，原样保留
            result.append(url);
        }

        if(params == null)
        {
        	return result.toString();
        }
        for (Map<String, Object> map : params) {
            if (map == null) {
                continue;
            }

            if (map.size() <= 0) {
                continue;
            }

            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Null maps, empty maps and null values are skipped; other values are written with
                // toString.
                if (entry.getValue() == null) {
                    continue;
                }

                String key = entry.getKey();
                String value = entry.getValue().toString();
                // No separator is needed directly after "?" or "&"; every later pair is preceded
                // by "&".
                if (result.lastIndexOf("?") != result.length() - 1
                        && result.charAt(result.length() - 1) != '&') {
                    result.append("&");
                }

                try {
                    // Only the value is URL-encoded, so a b becomes a+b, while keys are appended
                    // unchanged.
                    result.append(key + "=" + URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // If no pair was added, the result still ends in the ? or & appended above.
        return result.toString();
    }


}
