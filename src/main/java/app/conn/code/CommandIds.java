/*
 * Defines the command identifiers as unsigned 16-bit constants, so senders and receivers compare
 * the same shared instances. Most values are written in hex within the 0x4000, 0x5000 and 0xb000
 * ranges.
 */
package app.conn.code;

import com.wellara.luban.comm.conn.core.uint.UInt16;

public final class CommandIds {

    public static final UInt16 LOGIN = UInt16.fromInt(0x4003);
    public static final UInt16 LOGOUT = UInt16.fromInt(0x4004);

    public static final UInt16 HEARTBEAT = UInt16.fromInt(0x4013);
    public static final UInt16 PING = UInt16.fromInt(0x4002);

    public static final UInt16 ACK = UInt16.fromInt(0x5003);
    public static final UInt16 NOTIFY = UInt16.fromInt(0x5004);
    /**
     * Unlike its neighbours, this value is written in decimal; it equals 0x15.
     */
    public static final UInt16 KEEPALIVE = UInt16.fromInt(21);

    public static final UInt16 HANDSHAKE = UInt16.fromInt(0x4c04);
    public static final UInt16 SYNC_HISTORY = UInt16.fromInt(0x4020);
    public static final UInt16 SEND_MSG = UInt16.fromInt(0xb002);


    public static final UInt16 PUSH = UInt16.fromInt(0x4005);

    /**
     * The push acknowledgement and its reply take the two consecutive codes 0x4011 and 0x4012.
     */
    public static final UInt16 PUSH_ACK = UInt16.fromInt(0x4011);
    public static final UInt16 PUSH_ACK_REPLY = UInt16.fromInt(0x4012);
}
