/*
 * Turns round-trip reports into 0–100 scores. recent keeps the values of the last minute,
 * delayScore and stabilityScore pass them through score, and calcNetQuality averages the two into
 * a NetQualityLevel. Each public method takes now from the caller rather than reading the clock
 * itself.
 */
package lib.sdk.netquality.util;

import java.util.ArrayList;
import java.util.List;

import lib.sdk.netquality.level.NetQualityLevel;
import lib.sdk.netquality.report.HttpRttReport;
import lib.sdk.netquality.report.NetQualityReport;
import lib.sdk.netquality.report.RttReport;

/**
 * Scores from 0 (worst) to 100 over the reports of the last minute; 100 without any. Delay: 100
 * up to a 100 ms mean round trip, one point less per 10 ms more. Stability: one point less per
 * 10 ms of standard deviation. Congestion: like delay, over the HTTP waits.
 */
public final class ScoreCalculator {
    /**
     * A report counts while now minus its time is at most this, so the bound is inclusive; a
     * report stamped after now gives a negative difference and also counts.
     */
    private static final long WINDOW_MS = 60_000;

    private ScoreCalculator() {
    }

    public static NetQualityReport calcNetQuality(long now, List<RttReport> reports) {
        List<Double> rtts = recent(now, reports, false);
        if (rtts.isEmpty()) {
            // With no recent data both scores read 100 but the level is UNKNOWN, so a 100 here
            // does not mean a good network.
            return new NetQualityReport(NetQualityLevel.UNKNOWN.ordinal(), 100, 100);
        }
        int delay = delayScore(rtts);
        int stability = stabilityScore(rtts);
        // Example: delay 80 and stability 95 average to 87 by integer division, which ofScore
        // places in GOOD.
        return new NetQualityReport(NetQualityLevel.ofScore((delay + stability) / 2).ordinal(), delay, stability);
    }

    public static int calcCongestionScore(long now, List<HttpRttReport> reports) {
        return delayScore(recent(now, reports, true));
    }

    public static int calcDelayScore(long now, List<RttReport> reports) {
        return delayScore(recent(now, reports, false));
    }

    public static int calcStabilityScore(long now, List<RttReport> reports) {
        return stabilityScore(recent(now, reports, false));
    }

    private static List<Double> recent(long now, List<? extends RttReport> reports, boolean waits) {
        List<Double> values = new ArrayList<>();
        for (RttReport report : reports) {
            if (now - report.time <= WINDOW_MS) {
                // With waits set, each report is cast to HttpRttReport; calcCongestionScore is the
                // only caller passing true, and its list type guarantees the cast.
                values.add(waits ? ((HttpRttReport) report).waitTime : report.rtt);
            }
        }
        return values;
    }

    private static double mean(List<Double> values) {
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        // Callers check for an empty list first; otherwise this would be 0/0, which is NaN.
        return sum / values.size();
    }

    private static int score(double ms) {
        // One point off per 10 ms, clamped to 0..100 and truncated toward zero. For example, 250
        // ms gives 75, 1000 ms or more gives 0, and any negative input gives 100.
        return (int) Math.max(0, Math.min(100, 100 - ms / 10));
    }

    private static int delayScore(List<Double> values) {
        // Shifted by 100 ms so that means up to 100 ms score 100: a 350 ms mean gives score(250),
        // which is 75.
        return values.isEmpty() ? 100 : score(mean(values) - 100);
    }

    private static int stabilityScore(List<Double> values) {
        if (values.isEmpty()) {
            return 100;
        }
        double mean = mean(values);
        double variance = 0;
        for (double value : values) {
            variance += (value - mean) * (value - mean);
        }
        // Population standard deviation, dividing by n rather than n−1. For example, values 100
        // and 300 have mean 200 and deviation 100, which scores 90.
        return score(Math.sqrt(variance / values.size()));
    }
}
