/*
 * Serializes a Packet into a new heap ByteBuf in the field order PacketDecoder reads. bodyLength
 * and headLen are recomputed from the bytes actually written, so stale values in the Packet do not
 * matter. The Packet is updated with the body, header and lengths it was sent with.
 */
package net.renvatec.codec;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.conn.code.Flags;

import net.renvatec.Packet;
import net.renvatec.field.VarLength;
import net.renvatec.util.Preconditions;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

public class PacketEncoder extends MessageToMessageEncoder<Packet> implements ProtocolMarker {

    public PacketEncoder() {
        super(Packet.class);
    }

    @Override
    public void encode(ChannelHandlerContext ctx, Packet msg, List<Object> out) {
        ByteBuf buffer = encodePacket(msg);
        out.add(buffer);
    }

    public ByteBuf encodePacket(Packet p) {
        // size() uses the Packet's earlier lengths only as an initial capacity; the buffer grows
        // if the body or header turns out larger.
        ByteBuf buffer = Unpooled.buffer(p.size());
        p.mark.writeTo(buffer);
        p.version.writeTo(buffer);
        p.basic.writeTo(buffer);
        // cmd, seq, uid and session default to null in Packet, so each must be set before
        // encoding.
        p.cmd.writeTo(buffer);
        p.seq.writeTo(buffer);
        p.uid.writeTo(buffer);
        p.session.writeTo(buffer);
        p.rescode.writeTo(buffer);

        if (Preconditions.isEmpty(p.body) && !TextUtils.isEmpty(p.text)) {
            p.body = Preconditions.toBytes(p.text);
        }
        p.bodyLength = UInt16.fromInt(p.body.length);
        p.bodyLength.writeTo(buffer);
        buffer.writeBytes(p.body);

        if (Flags.isHighBitSet(p.mark.value())) {
            if (Preconditions.isEmpty(p.headerBytes) && !TextUtils.isEmpty(p.headerInJson)) {
                p.headerBytes = Preconditions.toBytes(p.headerInJson);
            }
            p.headLen = VarLength.of(p.headerBytes.length);
            p.headLen.writeTo(buffer);
            buffer.writeBytes(p.headerBytes);
        }
        return buffer;
    }
}
