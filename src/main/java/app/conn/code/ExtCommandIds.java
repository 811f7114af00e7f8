/*
 * Declares extended command identifiers as unsigned 16-bit constants: two reserved entries built
 * from 0, then the consecutive values 113 through 117.
 */
package app.conn.code;

import com.wellara.luban.comm.conn.core.uint.UInt16;

public final class ExtCommandIds {

    public static final UInt16 RESERVED_0 = UInt16.fromInt(0);
    public static final UInt16 RESERVED_1 = UInt16.fromInt(0);

    public static final UInt16 EXT_113 = UInt16.fromInt(113);

    public static final UInt16 EXT_114 = UInt16.fromInt(114);

    public static final UInt16 EXT_115 = UInt16.fromInt(115);

    public static final UInt16 EXT_116 = UInt16.fromInt(116);

    public static final UInt16 EXT_117 = UInt16.fromInt(117);
}
