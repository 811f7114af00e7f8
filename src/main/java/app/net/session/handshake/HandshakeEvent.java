package app.net.session.handshake;

import com.wellara.luban.comm.conn.core.uint.UInt16;

/**
 * The outcome of a handshake: success, the server's rescode and the round trip in ms.
 */
public class HandshakeEvent {
    public final boolean success;
    public final UInt16 reason;
    public final long cost;

    /**
     * reason is the server's rescode, stored as given even when success is true.
     */
    public HandshakeEvent(boolean success, UInt16 reason, long cost) {
        this.success = success;
        this.reason = reason;
        this.cost = cost;
    }

    @Override
    public String toString() {
        return "HandshakeEvent{success=" + success + ", reason=" + reason + ", cost=" + cost + '}';
    }
}
