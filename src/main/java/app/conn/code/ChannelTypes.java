/*
 * Declares two channel identifiers as unsigned 16-bit constants.
 */
package app.conn.code;

import com.wellara.luban.comm.conn.core.uint.UInt16;

public final class ChannelTypes {

    public static final UInt16 CHANNEL_3 = UInt16.fromInt(3);

    public static final UInt16 CHANNEL_2 = UInt16.fromInt(2);

}
