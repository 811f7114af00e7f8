package app.common;

/**
 * Checks that hold in every build.
 */
public final class DebugTrace {

    private DebugTrace() {
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
