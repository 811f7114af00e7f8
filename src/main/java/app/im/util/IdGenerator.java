/*
 * Builds string ids from the current epoch milliseconds followed by eight random digits, generated
 * under one shared lock.
 */
package app.im.util;

public class IdGenerator {
    public static byte[] LOCK = new byte[0];

    public static String generateId() {
        synchronized (LOCK) {
            // The value lies in [100000000, 200000000), so dropping the leading 1 keeps eight
            // digits, zeros included.
            long random = (long) ((Math.random() + 1) * 100000000L);
            return System.currentTimeMillis() + String.valueOf(random).substring(1);
        }
    }
}
