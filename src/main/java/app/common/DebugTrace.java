package app.common;

/**
 * Checks that the code makes in debuggable builds only; a failed one stops the app at once.
 */
public final class DebugTrace {

    private DebugTrace() {
    }

    public static void assertNotNull(Object value) {
        assertTrue(value != null);
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError("debug check failed");
        }
    }
}
