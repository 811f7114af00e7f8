/*
 * Keeps bounded, thread-safe histories of round-trip-time reports, one per kind (HTTP, TCP, ping)
 * plus one combined history, and turns them into quality, congestion, delay and stability scores
 * through ScoreCalculator. Measurements enter through updateRttReport, which drops invalid ones
 * before addRttReport files them into the per-kind queue and the combined queue. Each score getter
 * hands ScoreCalculator a snapshot copy of a queue and caches the result with a timestamp, reusing
 * it for 500 ms. The delay and stability getters can also take their value from a quality report
 * computed within that window.
 */
package com.quavatro.iknetevaluator;

import android.content.Context;

import com.quavatro.ingkee.logger.IKLog;

import lib.sdk.netquality.level.NetQualityLevel;
import lib.sdk.netquality.report.HttpRttReport;
import lib.sdk.netquality.report.NetQualityReport;
import lib.sdk.netquality.report.PingRttReport;
import lib.sdk.netquality.report.RttReport;
import lib.sdk.netquality.report.TcpRttReport;
import lib.sdk.netquality.util.ReportQueueUtils;
import lib.sdk.netquality.util.ScoreCalculator;

import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

public class IkNetQualityEvaluator {

    public static final String TAG = IkNetQualityEvaluator.class.getSimpleName();

    /**
     * Created eagerly at class load; getInstance returns it, so every caller shares the same
     * queues and cached scores.
     */
    public static IkNetQualityEvaluator sInstance = new IkNetQualityEvaluator();

    /**
     * Set only by init; until then getContext logs an error but still returns null.
     */
    public Context mContext;

    public boolean isDebug = false;

    public final ConcurrentLinkedQueue<HttpRttReport> httpRttReports = new ConcurrentLinkedQueue<>();
    public final ConcurrentLinkedQueue<TcpRttReport> tcpRttReports = new ConcurrentLinkedQueue<>();
    public final ConcurrentLinkedQueue<PingRttReport> pingRttReports = new ConcurrentLinkedQueue<>();

    /**
     * Holds reports of all three kinds in arrival order; the quality, delay and stability scores
     * read this queue, while the congestion score reads only the HTTP queue.
     */
    public final ConcurrentLinkedQueue<RttReport> allRttReports = new ConcurrentLinkedQueue<>();


    // temporary variants to speed up & avoid repeat calculation
    public volatile NetQualityReport qualityReport;
    /**
     * Cached results paired with the timestamps below; volatile makes a value written by one
     * thread visible to getters on other threads.
     */
    public volatile int congestionScore;
    public volatile int delayScore;
    public volatile int stabilityScore;

    /**
     * Epoch milliseconds of the last computation; they start at 0, so the first call of each
     * getter always computes because the current time is far more than 500 ms past 0.
     */
    public volatile long qualityReportRecordTime;
    public volatile long congestionScoreRecordTime;
    public volatile long delayScoreRecordTime;
    public volatile long stabilityScoreRecordTime;


    public static IkNetQualityEvaluator getInstance() {
        return sInstance;
    }

    public Context getContext() {
        if (mContext == null)
            IKLog.e("need init first to use this lib.");
        return mContext;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * add a new network rtt report
     *
     * @param rttRunReport the new report
     */
    private void addRttReport(RttReport rttRunReport) {
        // A report goes into exactly one per-kind queue, with a limit of 50, and then into the
        // combined queue, with a limit of 150.
        if (rttRunReport instanceof TcpRttReport) {
            ReportQueueUtils.addWithLimit((TcpRttReport) rttRunReport, tcpRttReports, 50);
        } else if (rttRunReport instanceof PingRttReport) {
            ReportQueueUtils.addWithLimit((PingRttReport) rttRunReport, pingRttReports, 50);
        } else if (rttRunReport instanceof HttpRttReport) {
            ReportQueueUtils.addWithLimit((HttpRttReport) rttRunReport, httpRttReports, 50);
        } else {
            // other report types are not recorded at all
            return;
        }

        ReportQueueUtils.addWithLimit(rttRunReport, allRttReports, 150);
    }

    /**
     * copy one
     *
     * @return result rtt report list
     */
    public LinkedList<HttpRttReport> getHttpRttReports() {
        // Snapshot copy, so the caller can iterate or change the list while other threads keep
        // adding to the live queue.
        LinkedList<HttpRttReport> results = new LinkedList<>(httpRttReports);
        return results;
    }

    /**
     * copy one
     *
     * @return result rtt report list
     */
    public LinkedList<RttReport> getRttReports() {
        LinkedList<RttReport> results = new LinkedList<>(allRttReports);
        return results;
    }

    /**
     * copy one
     *
     * @return result rtt report list
     */
    public LinkedList<TcpRttReport> getTcpRttReports() {
        LinkedList<TcpRttReport> results = new LinkedList<>(tcpRttReports);
        return results;
    }

    /**
     * copy one
     *
     * @return result rtt report list
     */
    public LinkedList<PingRttReport> getPingRttReports() {
        LinkedList<PingRttReport> results = new LinkedList<>(pingRttReports);
        return results;
    }


    public void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null.");
        }
        mContext = context;
    }

    /**
     * @return a network quality string
     */
    public String getNetQualityString() {
        String curNetQualityStr = NetQualityLevel.nameOf(getNetQuality().quality);
        return curNetQualityStr;
    }

    /**
     * @return quality report obj
     */
    public NetQualityReport getNetQuality() {
        long timeMillis = System.currentTimeMillis();
        // Cache window: a result computed at t=1000 is reused at t=1300 (300 < 500) and recomputed
        // at t=1500 (500 is not below 500).
        if (timeMillis - qualityReportRecordTime < 500) {
            IKLog.d("use last result.");
        } else {
            qualityReport = ScoreCalculator.calcNetQuality(timeMillis, getRttReports());
            qualityReportRecordTime = timeMillis;
        }

        return qualityReport;
    }

    /**
     * @return  the congestion score of user network
     */
    public int getLocalCongestionScore() {
        long timeMillis = System.currentTimeMillis();
        if (timeMillis - congestionScoreRecordTime < 500) {
            IKLog.d("use last score.");
        } else {
            // Congestion is scored from HTTP reports only, so it cannot change while only TCP or
            // ping reports arrive.
            congestionScore = ScoreCalculator.calcCongestionScore(timeMillis, getHttpRttReports());
            congestionScoreRecordTime = timeMillis;
        }

        return congestionScore;
    }

    /**
     * @return  the delay score of user network
     */
    public int getNetDelayScore() {
        long timeMillis = System.currentTimeMillis();
        if (timeMillis - delayScoreRecordTime < 500) {
            IKLog.d("use last score.");
        } else {
            // When the delay cache is stale but a quality report was computed in the last 500 ms,
            // that report's delayScore is returned. delayScore and its timestamp stay unchanged,
            // so the next call checks the quality report again.
            if (timeMillis - qualityReportRecordTime < 500) {
                IKLog.d("use last score.");
                return qualityReport.delayScore;
            } else {
                delayScore = ScoreCalculator.calcDelayScore(timeMillis, getRttReports());
                delayScoreRecordTime = timeMillis;
            }
        }

        return delayScore;
    }

    /**
     * @return  the stability score of user network
     */
    public int getNetStabilityScore() {
        long timeMillis = System.currentTimeMillis();
        if (timeMillis - stabilityScoreRecordTime < 500) {
            IKLog.d("use last score.");
        } else {
            // Same reuse rule as the delay getter, taking stabilityScore from a fresh quality
            // report without touching the stability cache.
            if (timeMillis - qualityReportRecordTime < 500) {
                IKLog.d("use last score.");
                return qualityReport.stabilityScore;
            } else {
                stabilityScore = ScoreCalculator.calcStabilityScore(timeMillis, getRttReports());
                stabilityScoreRecordTime = timeMillis;
            }
        }

        return stabilityScore;
    }

    /**
     * add new report
     *
     * @param report   the rtt test report
     */
    public void updateRttReport(RttReport report) {

        if (report == null) {
            IKLog.w("rttReport can not be null.");
            return;
        }


        // a valid one
        if (report.rtt < 0.0001) {
            IKLog.w("rtt is close to or below zero ms, just drop it as invalid data.");
            return;
        }

        // a valid one if http
        if (report instanceof HttpRttReport) {
            // HTTP reports also need a positive transfer size, so a size of 0 KB is rejected.
            if (((HttpRttReport) report).sizeInKB <= 0){
                IKLog.w("sizeInKB is below zero, just drop it as invalid data.");
                return;
            }
        }

        // Accepted reports that are not HTTP, TCP or ping reach this call but are not stored by
        // addRttReport.
        addRttReport(report);

        if (report instanceof HttpRttReport) {
            IKLog.d(String.format(Locale.US, "add %s report, rtt: %.3fms  size: %.2fkb, waitTime: %.3fms", report.type, report.rtt, ((HttpRttReport) report).sizeInKB, ((HttpRttReport) report).waitTime));
        } else{
            IKLog.d(String.format(Locale.US, "add %s report, rtt: %.3fms", report.type, report.rtt));
        }
    }

}
