package app.luban.comm.core.conn.subscribe;

import com.wellara.luban.comm.conn.core.uint.UInt16;

/**
 * Command ids of channel subscription (README: the long-connection server).
 */
public final class CmdCodes {

    /**
     * Wire values of the two commands. They must match the server's ids.
     */
    public static final UInt16 subscribeCmd = UInt16.fromInt(0x4021);
    public static final UInt16 unsubscribeCmd = UInt16.fromInt(0x4022);
}
