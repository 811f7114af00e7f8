package app.common;

/**
 * Joins values into one string with a separator, after Guava's.
 */
public final class Joiner {
    private final String separator;
    private final String nullText;

    private Joiner(String separator, String nullText) {
        this.separator = separator;
        this.nullText = nullText;
    }

    /**
     * Without useForNull, join throws at the first null part.
     */
    public static Joiner on(String separator) {
        return new Joiner(separator, null);
    }

    /** A null value is written as nullText; without it a null value throws. */
    public Joiner useForNull(String nullText) {
        // Returns a new Joiner and leaves this one unchanged, so a shared Joiner can't be altered.
        return new Joiner(separator, nullText);
    }

    public String join(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            // For example, on(", ").useForNull("-").join("a", null) gives "a, -". No parts gives
            // an empty string.
            Object part = parts[i] != null ? parts[i] : nullText;
            if (part == null) {
                throw new NullPointerException("null part at " + i);
            }
            builder.append(part);
        }
        return builder.toString();
    }
}
