/*
 * Reads the ik_appid value from the app's metadata and decodes it as URL-safe Base64. It splits
 * the decoded text on ":" into an app name (part 0) and a cv prefix (part 1), then validates the
 * result. Validation happens only in obtainFrom; the constructor accepts any values. Empty,
 * incomplete or non-ASCII results raise IllegalArgumentException.
 */
package com.quavatro.ingkee.atom.meta;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import obmemex.util.MetaDataReader;

import java.io.Serializable;

/**
 * ik_appid的反解逻辑.
 */
public class AppIdMeta implements Serializable {
    public String appName = "";
    public String cvPrefix = "";
    public String appId = "";

    // ik_appid tag name
    public static final String META_KEY_IK_APP_ID = "ik_appid";
    // ik_appid split tag
    public static final int INDEX_APP_NAME = 0;
    public static final int INDEX_CV_PREFIX = 1;

    public AppIdMeta(String appName, String cvPrefix, String appId) {
        this.appName = appName;
        this.cvPrefix = cvPrefix;
        this.appId = appId;
    }

    public static AppIdMeta obtainFrom(Context context) {
        String appId = MetaDataReader.readMetaData(context).getString(META_KEY_IK_APP_ID);
        // A missing entry becomes "" so the decode and the empty-id check below still run;
        // surrounding whitespace is trimmed before decoding.
        if (appId == null) {
            appId = "";
        } else {
            appId = appId.trim();
        }

        String appName = "";
        String cvPrefix = "";

        // An empty id decodes to an empty string. Bytes are turned into text with the platform
        // default charset.
        String originalStr = new String(Base64.decode(appId, Base64.URL_SAFE));

        if (!TextUtils.isEmpty(originalStr)) {
            // String.split drops trailing empty parts, so decoded "demo:" yields one part and
            // leaves both fields empty. For "demo:DV:x", appName is "demo", cvPrefix is "DV" and
            // the third part is ignored.
            String[] strings = originalStr.split(":");
            if (strings.length >= 2) {
                appName = strings[INDEX_APP_NAME].trim();
                cvPrefix = strings[INDEX_CV_PREFIX].trim();
            }
        }

        AppIdMeta appIdMeta = new AppIdMeta(appName, cvPrefix, appId);
        // Validating after construction makes a bad id fail here instead of returning a meta with
        // empty fields.
        checkAppIdMeta(appIdMeta);
        return appIdMeta;
    }

    /**
     * appId合规性检测: 避免出现明文非ascii字符
     */
    public static void checkAppIdMeta(AppIdMeta meta) {
        // ik_appid错误
        if (TextUtils.isEmpty(meta.appId)) {
            throw new IllegalArgumentException("ik_appid内容不能设置为空: 请参照FAQ文档排查 https://code.example/inf/android/atom/blob/master/FAQ.md");
        }
        // ik_appid合法，但是appName或者cvPrefix为空
        else if (TextUtils.isEmpty(meta.appName) || TextUtils.isEmpty(meta.cvPrefix)) {
            // The checks run in order: an empty id fails first, then an empty name or prefix, then
            // non-ASCII characters, which are scanned from the end of each string.
            throw new IllegalArgumentException(String.format("ik_appid内容错误: 部分反解内容为空(当前ik_appid为: %s), 请参照FAQ文档排查 https://code.example/inf/android/atom/blob/master/FAQ.md", meta.appId));
        }
        // ik_appid解析结果中的appName/cvPrefix是否有非ascii字符
        else {
            // check appName
            for (int i = meta.appName.length() - 1; i >= 0; i--) {
                char c = meta.appName.charAt(i);
                if (isNotAscii(c)) {
                    throw new IllegalArgumentException(String.format("ik_appid内容错误: 反解内容出的appName含有非Ascii字符(当前ik_appid为: %s), 请参照FAQ文档排查 https://code.example/inf/android/atom/blob/master/FAQ.md", meta.appId));
                }
            }
            // check cvPrefix
            for (int i = meta.cvPrefix.length() - 1; i >= 0; i--) {
                char c = meta.cvPrefix.charAt(i);
                if (isNotAscii(c)) {
                    throw new IllegalArgumentException(String.format("ik_appid内容错误: 反解内容出的cv前缀含有非Ascii字符(当前ik_appid为: %s), 请参照FAQ文档排查 https://code.example/inf/android/atom/blob/master/FAQ.md", meta.appId));
                }
            }

        }
    }

    /**
     * Clears the low seven bits; anything left means the value is outside 0–127, e.g. 'A' (65)
     * gives 0 and 'é' (233) gives 128.
     */
    public static boolean isNotAscii(int c) {
        return (c & ~127) != 0;
    }

    @Override
    public String toString() {
        return "AppIdMeta{" +
                "appName='" + appName + '\'' +
                ", cvPrefix='" + cvPrefix + '\'' +
                ", appId='" + appId + '\'' +
                '}';
    }
}
