package app.common;

/**
 * The app's checks; a failed one stops the app at once.
 */
public final class DebugTrace {

    private DebugTrace() {
    }

    /**
     * Fails with AssertionError, not the NullPointerException that checkNotNull throws.
     */
    public static void assertNotNull(Object value) {
        assertTrue(value != null);
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError("debug check failed");
        }
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
