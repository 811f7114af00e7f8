/*
 * Null-safe blank check: null, empty and whitespace-only strings all count as blank.
 */
package app.util;

import java.util.Random;

public class StringUtils {
    static {
        new Random(System.currentTimeMillis());
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
