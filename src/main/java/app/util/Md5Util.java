/*
 * MD5 hashing that returns lowercase hex. Empty or null strings give "", and a failing digest
 * gives null.
 */
package app.util;

import android.text.TextUtils;

import java.security.MessageDigest;

@Deprecated
public class Md5Util {
    
    public static char[] hexDigits = new char[] {'0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    
    @Deprecated
    public static String md5OfString(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        // getBytes uses the platform default charset, so the same text can hash differently on
        // platforms with different defaults.
        return md5OfBytes(s.getBytes());
    }

    @Deprecated
    public static String md5OfBytes(byte[] bytes) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest
                    .getInstance("MD5");
            md.update(bytes);
            return toHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Two characters per byte, high nibble first; the mask removes sign extension, so byte 0xAB
     * becomes "ab".
     */
    public static String toHex(byte[] bytes) {

        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            ret.append(hexDigits[(bytes[i] >>> 4) & 0x0f]);
            ret.append(hexDigits[bytes[i] & 0x0f]);
        }
        return ret.toString();
    }

}
