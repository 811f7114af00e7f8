/*
 * Decodes each frame cut by LengthFieldFrameDecoder into a Packet, using big-endian order, an
 * 18-byte prefix before the 2-byte length field and a 4-byte second length. Fields are read in the
 * order PacketEncoder writes them, the header only when the mark's high bit is set, and the frame
 * is released once read. When verify is set, each packet is checked with Packet.validate before
 * being returned.
 */
package net.renvatec.codec;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.conn.code.Flags;

import net.renvatec.Packet;
import net.renvatec.field.MarkField;
import net.renvatec.field.VarLength;
import net.renvatec.util.Preconditions;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.ReferenceCountUtil;

import java.io.IOException;
import java.nio.ByteOrder;

public class PacketDecoder extends LengthFieldFrameDecoder implements ProtocolMarker {
    public final boolean verify;

    public PacketDecoder(boolean verify) {
        super(ByteOrder.BIG_ENDIAN, 18, 2, 4);
        this.verify = verify;
    }

    public final Packet readPacket(ByteBuf in) throws IOException {
        final Packet packet = new Packet();
        packet.mark = MarkField.read(in);
        packet.version = UInt16.read(in);
        packet.basic = MarkField.read(in);
        packet.cmd = UInt16.read(in);
        packet.seq = UInt16.read(in);
        packet.uid = VarLength.read(in);
        packet.session = VarLength.read(in);
        packet.rescode = UInt16.read(in);

        packet.bodyLength = UInt16.read(in);
        // The body length is unsigned, so at most 65535 bytes are copied here.
        final byte[] bodyBytes = new byte[packet.bodyLength.unsignedValue()];
        in.readBytes(bodyBytes);
        packet.body = bodyBytes;

        if (Flags.isHighBitSet(packet.mark.value())) {
            packet.headLen = VarLength.read(in);
            // headerBytes is a copy, so nothing in the Packet refers to the frame after it is
            // released.
            final ByteBuf headerBuf = in.slice(in.readerIndex(), packet.headLen.value);
            final byte[] bytes = new byte[headerBuf.readableBytes()];
            headerBuf.readBytes(bytes);
            packet.headerBytes = bytes;
            packet.headerInJson = Preconditions.toStr(bytes);
        }
        return packet;
    }

    @Override
    public Packet decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        ByteBuf frame = (ByteBuf) super.decode(ctx, in);
        if (frame == null) {
            return null;
        }
        Packet packet;
        try {
            packet = readPacket(frame);
        } finally {
            // Released in finally because super.decode retained the slice; this also holds when
            // readPacket throws.
            ReferenceCountUtil.release(frame);
        }

        if (verify) {
            packet.validate();
        }
        return packet;
    }
}
