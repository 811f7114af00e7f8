package net.renvatec.field;

import io.netty.buffer.ByteBuf;

/**
 * A 1-byte frame field: the frame mark (bit 7 set: an extended header follows the body), the
 * message type, or the id of the RSA key in a handshake.
 */
public final class MarkField {
    private final int value;

    private MarkField(int value) {
        this.value = value;
    }

    public static MarkField of(int value) {
        // Keeps the low 8 bits, so of(0x1FF) equals of(0xFF) and value stays in 0..255.
        return new MarkField(value & 0xFF);
    }

    public static MarkField read(ByteBuf buf) {
        return of(buf.readUnsignedByte());
    }

    public void writeTo(ByteBuf buf) {
        buf.writeByte(value);
    }

    public int value() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MarkField && ((MarkField) o).value == value;
    }

    @Override
    public int hashCode() {
        // The value itself fits equals, which compares only value.
        return value;
    }

    @Override
    public String toString() {
        return "0x" + Integer.toHexString(value);
    }
}
