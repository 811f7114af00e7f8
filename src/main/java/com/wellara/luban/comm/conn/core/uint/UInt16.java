package com.wellara.luban.comm.conn.core.uint;

import android.os.Parcel;
import android.os.Parcelable;

import net.renvatec.util.Preconditions;

import io.netty.buffer.ByteBuf;

/** An unsigned 16 bit integer. */
public final class UInt16 implements Parcelable {
    /** The number of bytes in an UInt16. */
    public static final int SIZE = 2;  // bytes

    /** The maximum valid value of an UInt16. */
    public static final int UINT16_MAX = 65535;

    // Constant Instances:

    /** Zero. */
    public static final UInt16 ZERO = new UInt16(0);

    /** The inner value. */
    public final int value;

    /**
     * No range check here. A value outside 0..65535 is stored as given; use fromInt to validate.
     */
    public UInt16(int value) {
        this.value = value;
    }

    /** Creates an UInt16 from an int that must fit in 16 unsigned bits. */
    public static UInt16 fromInt(int value) {
        // Zero always maps to the shared ZERO instance.
        if (value == 0) {
            return ZERO;
        }

        // Rejects negatives and anything above 16 bits. For example, 65535 passes, while 65536 and
        // -1 throw.
        Preconditions.checkArgument((value & 0xFFFF) == value);
        // After the check the value already fits, so this mask leaves it unchanged.
        return new UInt16((short)value & 0xFFFF);
    }

    public static UInt16 read(ByteBuf buf) {
        // Consumes 2 bytes. readUnsignedShort yields 0..65535, so the check in fromInt always
        // passes.
        return fromInt(buf.readUnsignedShort());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        UInt16 other = (UInt16)obj;
        return value == other.value;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which compares only value.
        return value;
    }

    @Override
    public String toString() {
        return "UInt16{0x" + Integer.toHexString(value) + "}";
    }

    /** Returns the inner value masked to its low 16 bits. */
    public int unsignedValue() {
        return value & 0xFFFF;
    }

    public void writeTo(ByteBuf buf) {
        // Only the low 16 bits are written, as 2 bytes.
        buf.writeShort(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The full int is stored, so createFromParcel restores the exact value, even an
        // out-of-range one.
        dest.writeInt(this.value);
    }

    public UInt16(Parcel in) {
        this.value = in.readInt();
    }

    public static final Parcelable.Creator<UInt16> CREATOR = new Parcelable.Creator<UInt16>() {
        @Override
        public UInt16 createFromParcel(Parcel source) {
            return new UInt16(source);
        }

        @Override
        public UInt16[] newArray(int size) {
            return new UInt16[size];
        }
    };
}
