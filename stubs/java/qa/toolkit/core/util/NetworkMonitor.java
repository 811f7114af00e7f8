package qa.toolkit.core.util;

import android.net.TrafficStats;

/**
 * Replacement for the QA toolkit's traffic monitor: a uid's bytes sent and received from
 * TrafficStats, and their rate since the last call.
 */
public class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    private long lastTx;
    private long lastRx;
    private long lastNanos = -1;

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    /** Returns KB sent, KB received, KB/s sent and KB/s received (the rates are 0 on the first call). */
    public synchronized double[] getTrafficInfo(int uid) {
        // TrafficStats.UNSUPPORTED (-1) counts as no traffic.
        long tx = Math.max(0, TrafficStats.getUidTxBytes(uid));
        long rx = Math.max(0, TrafficStats.getUidRxBytes(uid));
        long now = System.nanoTime();
        double seconds = lastNanos < 0 ? 0 : (now - lastNanos) / 1e9;
        double[] info = {tx / 1024.0, rx / 1024.0,
                seconds > 0 ? (tx - lastTx) / 1024.0 / seconds : 0,
                seconds > 0 ? (rx - lastRx) / 1024.0 / seconds : 0};
        lastTx = tx;
        lastRx = rx;
        lastNanos = now;
        return info;
    }
}
