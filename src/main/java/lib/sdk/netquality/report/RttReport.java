package lib.sdk.netquality.report;

/**
 * One measured round trip, in milliseconds, of the kind named by type.
 */
public class RttReport {
    public final String type;
    public final double rtt;
    /**
     * Stamped at construction, which decides when it leaves the one-minute scoring window.
     */
    public final long time = System.currentTimeMillis();

    public RttReport(String type, double rtt) {
        this.type = type;
        this.rtt = rtt;
    }
}
