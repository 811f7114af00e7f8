package net.renvatec.field;

import io.netty.buffer.ByteBuf;

/**
 * A 4-byte unsigned big-endian frame field: the uid, the session and the extended header's length.
 */
public final class VarLength {
    public final int value;

    private VarLength(int value) {
        this.value = value;
    }

    public static VarLength of(long value) {
        // The cast keeps the low 32 bits: 0xFFFFFFFFL is stored as -1.
        return new VarLength((int) value);
    }

    public static VarLength read(ByteBuf buf) {
        return of(buf.readUnsignedInt());
    }

    public void writeTo(ByteBuf buf) {
        buf.writeInt(value);
    }

    public long longValue() {
        // Masks the sign back off, so -1 reads as 4294967295.
        return value & 0xFFFFFFFFL;
    }

    @Override
    public String toString() {
        return String.valueOf(longValue());
    }
}
