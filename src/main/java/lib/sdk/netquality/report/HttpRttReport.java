package lib.sdk.netquality.report;

/**
 * An HTTP exchange: its round trip, the size of what it carried and how long it waited for the
 * first byte.
 */
public class HttpRttReport extends RttReport {
    public final double sizeInKB;
    /**
     * waitTime feeds the congestion score, while rtt feeds delay and stability.
     */
    public final double waitTime;

    public HttpRttReport(double rtt, double sizeInKB, double waitTime) {
        super("http", rtt);
        this.sizeInKB = sizeInKB;
        this.waitTime = waitTime;
    }
}
