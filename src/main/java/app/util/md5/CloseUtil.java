package app.util.md5;

import java.io.Closeable;
import java.io.IOException;

/**
 * Lets a finally block close without a try of its own. Only IOException is swallowed.
 */
public final class CloseUtil {

    private CloseUtil() {
    }

    /** Closes closeable when there is one; a failure to close is ignored. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
