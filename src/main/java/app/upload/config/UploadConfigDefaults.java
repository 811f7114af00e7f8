/*
 * Supplies fallback upload URLs: both methods ignore the given config and always return an empty
 * string.
 */
package app.upload.config;

import com.quavatro.ingkee.log.upload.manager.LogUploadConfig;

/**
 * LogUploadConfig 的默认实现：未配置时返回空字符串
 */
public final class UploadConfigDefaults {

    public static String defaultStatusQueryUrl(LogUploadConfig config) {
        return "";
    }

    public static String defaultResultUpdateUrl(LogUploadConfig config) {
        return  "";
    }
}
