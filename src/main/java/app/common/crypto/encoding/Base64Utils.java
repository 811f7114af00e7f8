package app.common.crypto.encoding;

import android.util.Base64;

/**
 * Standard Base64 on one line, as request parameters carry it.
 */
public final class Base64Utils {

    private Base64Utils() {
    }

    public static String encode(byte[] data) {
        // NO_WRAP leaves out the line breaks that DEFAULT inserts every 76 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
