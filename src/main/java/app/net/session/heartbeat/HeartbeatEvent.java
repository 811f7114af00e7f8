/*
 * Value object carrying one heartbeat round-trip time, which HeartbeatHandler sends up the
 * connection when a ping reply arrives.
 */
package app.net.session.heartbeat;

public class HeartbeatEvent {

    public final long rtt;

    public HeartbeatEvent(long rtt) {
        this.rtt = rtt;
    }

    @Override
    public String toString() {
        return "HeartbeatEvent{" +
                "rtt=" + rtt +
                '}';
    }
}
