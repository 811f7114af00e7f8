package lib.core.common.device.util;

import android.text.TextUtils;

import app.util.Md5Util;

/**
 * How device identifiers leave the app: reversed, then as the hex of their bytes, e.g. "123"
 * becomes "333231". Empty stays empty.
 */
public final class DeviceIdEncoder {

    private DeviceIdEncoder() {
    }

    public static String encode(String id) {
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        // getBytes uses the platform charset, UTF-8 on Android, so a non-ASCII id yields several
        // bytes per character.
        return Md5Util.toHex(new StringBuilder(id).reverse().toString().getBytes());
    }
}
