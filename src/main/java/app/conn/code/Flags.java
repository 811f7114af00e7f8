/*
 * Tests whether bit 7 (0x80) of a header byte or int is set, and exposes a mark field built from
 * 0x89.
 */
package app.conn.code;

import net.renvatec.field.MarkField;

/**
 * 标记位取自头部字节的最高位
 */
public class Flags {

    static {
        MarkField.of(9);
    }

    public static final MarkField HIGH_FLAG = MarkField.of(0x89);

    public static boolean isHighBitSet(byte b) {
        return (b & (0x80)) == 0x80;
    }

    /**
     * Only bit 7 counts, so 0x180 passes and 0x100 fails.
     */
    public static boolean isHighBitSet(int i) {
        return (i & (0x80)) == 0x80;
    }
}
