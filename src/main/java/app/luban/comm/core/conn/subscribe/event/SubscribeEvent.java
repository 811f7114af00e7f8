package app.luban.comm.core.conn.subscribe.event;

import com.wellara.luban.comm.conn.core.uint.UInt16;

/**
 * The server's answer to a subscribe or unsubscribe command (cmd tells which), with the time it
 * took and, on failure, its cause.
 */
public class SubscribeEvent {
    public final UInt16 cmd;
    public final boolean success;
    public final long cost;
    public final Throwable cause;

    /**
     * cmd is subscribeCmd or unsubscribeCmd from CmdCodes, and tells which command this answers.
     */
    public SubscribeEvent(UInt16 cmd, boolean success, long cost, Throwable cause) {
        this.cmd = cmd;
        this.success = success;
        this.cost = cost;
        this.cause = cause;
    }
}
