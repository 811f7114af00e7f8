/*
 * A round trip measured by ping, tagged with type "ping".
 */
package lib.sdk.netquality.report;

public class PingRttReport extends RttReport {
    public PingRttReport(double rtt) {
        super("ping", rtt);
    }
}
