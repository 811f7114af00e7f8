package app.luban.comm.core.conn.subscribe.event;

/**
 * The outcome of a fetch over the HTTP backup channel: success, the HTTP code, the time it took and
 * how many messages it brought.
 */
public class BackupEvent {
    public final boolean success;
    public final String code;
    public final long cost;
    public final int msgCount;

    /**
     * code holds the HTTP code as text, exactly as the caller passes it.
     */
    public BackupEvent(boolean success, String code, long cost, int msgCount) {
        this.success = success;
        this.code = code;
        this.cost = cost;
        this.msgCount = msgCount;
    }
}
