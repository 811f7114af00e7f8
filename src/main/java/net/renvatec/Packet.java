/*
 * Mutable model of one protocol message: PacketDecoder fills its public fields and PacketEncoder
 * writes them in the same order. Besides the wire fields, text and headerInJson hold string forms
 * of body and headerBytes. The body handlers set text on receive, and on send an empty body or
 * empty headerBytes is rebuilt from these strings.
 */
package net.renvatec;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.conn.code.ChannelTypes;
import app.conn.code.Flags;
import app.conn.code.MessageTypes;

import net.renvatec.field.MarkField;
import net.renvatec.field.VarLength;
import net.renvatec.util.Preconditions;

import java.nio.charset.Charset;

public final class Packet {
    public static final Charset UTF8 = Charset.forName("UTF-8");
    public static final byte[] EMPTY_BYTES = new byte[0];
    public MarkField mark = Flags.HIGH_FLAG;
    public UInt16 version = ChannelTypes.CHANNEL_3;
    public MarkField basic = MessageTypes.NORMAL;
    public UInt16 cmd = null;
    public UInt16 seq = null;
    public VarLength uid = null;
    public VarLength session = null;
    public UInt16 rescode = UInt16.fromInt(0);
    public UInt16 bodyLength = UInt16.fromInt(0);
    public byte[] body = EMPTY_BYTES;
    public VarLength headLen = VarLength.of(0);
    public byte[] headerBytes = EMPTY_BYTES;
    /**
     * Stays empty until a handler sets it; EncryptHandler and PacketEncoder turn it into body only
     * when body is empty.
     */
    public String text = "";
    public String headerInJson = "";

    /**
     * Example: bodyLength 10 and headLen 5 give 39; PacketEncoder uses this only as the initial
     * buffer capacity.
     */
    public int size() {
        // 24 bytes of fixed-size fields, plus body and extended header
        return this.bodyLength.unsignedValue() + 24 + headLen.value;
    }

    /**
     * Checks that the length fields agree with the byte arrays actually held; PacketDecoder calls
     * it only when built with verify set.
     */
    public void validate() {
        Preconditions.checkState(bodyLength.unsignedValue() >= 0);
        Preconditions.checkState(body.length == bodyLength.unsignedValue());

        Preconditions.checkArgument(headLen.longValue() >= 0);
        Preconditions.checkArgument(headerBytes.length == headLen.longValue());
    }

    @Override
    public String toString() {
        return "InkeProtocol{" +
                "mark=" + mark +
                ", version=" + version +
                ", basic=" + basic +
                ", cmd=" + cmd +
                ", seq=" + seq +
                ", uid=" + uid +
                ", session=" + session +
                ", rescode=" + rescode +
                ", bodyLength=" + bodyLength +
                ", headLen=" + headLen +
                ", text='" + text + '\'' +
                ", headerInJson='" + headerInJson + '\'' +
                '}';
    }
}
