/*
 * Converts a boxed id from the Flutter channel into a primitive long.
 */
package im.util;

public class IdConverter {

    public static long toLong(Object object) {
        if (object == null) {
            return 0L;
        } else if (object instanceof Integer) {
            // An Integer widens to long, so 42 becomes 42L.
            return (Integer) object;
        } else {
            // A Long is returned as is. Any other type, such as the String "42", yields 0.
            long result = 0;
            if (object instanceof Long) {
                result = (Long) object;
            }
            return result;
        }
    }

}
