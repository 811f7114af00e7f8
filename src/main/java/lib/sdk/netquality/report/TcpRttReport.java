/*
 * A round trip measured over TCP, tagged with type "tcp".
 */
package lib.sdk.netquality.report;

public class TcpRttReport extends RttReport {
    public TcpRttReport(double rtt) {
        super("tcp", rtt);
    }
}
