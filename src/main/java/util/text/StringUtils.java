/*
 * Text helpers; isEmpty treats null and zero-length text alike, so callers need no separate null
 * check.
 */
package util.text;

import java.util.Random;

public class StringUtils {

    static {
        new Random(System.currentTimeMillis());
    }

    public static boolean isEmpty(CharSequence text) {
        return (text == null || text.length() == 0);
    }

}
