package app.lib.kit.net.conn.protocol.timer;

/**
 * Sent to the connection's listeners when a request got no reply in time. type: 0 handshake,
 * 1 login, 2 subscribe, 4 logout.
 */
public class TimeoutEvent {
    public final int type;
    public final long nextDelay;

    /**
     * Neither value is checked. type is expected to be one of the codes listed above.
     */
    public TimeoutEvent(int type, long nextDelay) {
        this.type = type;
        this.nextDelay = nextDelay;
    }

    @Override
    public String toString() {
        return "TimeoutEvent{type=" + type + ", nextDelay=" + nextDelay + '}';
    }
}
