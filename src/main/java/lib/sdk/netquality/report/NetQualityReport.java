/*
 * Holds one verdict from ScoreCalculator and the two 0–100 scores behind it; every field is fixed
 * at construction.
 */
package lib.sdk.netquality.report;

public class NetQualityReport {
    /** A NetQualityLevel ordinal. */
    public final int quality;
    public final int delayScore;
    public final int stabilityScore;

    public NetQualityReport(int quality, int delayScore, int stabilityScore) {
        this.quality = quality;
        this.delayScore = delayScore;
        this.stabilityScore = stabilityScore;
    }
}
