package lib.sdk.netquality.level;

/**
 * Network quality from worst to best; a report's quality is one level's ordinal.
 */
public enum NetQualityLevel {
    UNKNOWN,
    POOR,
    MODERATE,
    GOOD,
    EXCELLENT;

    public static String nameOf(int quality) {
        // Out-of-range qualities, negative or 5 and up, name UNKNOWN instead of throwing.
        return quality >= 0 && quality < values().length ? values()[quality].name() : UNKNOWN.name();
    }

    /** The level of a score from 0 to 100. */
    public static NetQualityLevel ofScore(int score) {
        // 90 gives EXCELLENT, 89 GOOD and 39 POOR. No score ever gives UNKNOWN.
        return score >= 90 ? EXCELLENT : score >= 70 ? GOOD : score >= 40 ? MODERATE : POOR;
    }
}
