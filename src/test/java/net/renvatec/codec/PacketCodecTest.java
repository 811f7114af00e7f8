/*
 * Encodes packets with PacketEncoder on an embedded Netty channel and feeds the bytes back through
 * PacketDecoder. The tests check the frame layout byte by byte, reassembly from pieces, and how
 * the decoder and the encryption handler fail. The packet helper fills every field with fixed
 * values so that offsets in the frame can be asserted. encode returns the buffer the encoder
 * wrote.
 */
package net.renvatec.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.conn.code.MessageTypes;
import app.conn.core.Connection;
import app.luban.core.NetworkConfig;
import app.luban.core.SdkHolder;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.TooLongFrameException;
import net.renvatec.Packet;
import net.renvatec.field.MarkField;
import net.renvatec.field.VarLength;
import net.renvatec.util.Preconditions;

/** The frame as PacketEncoder writes it and PacketDecoder reads it back from a byte stream. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PacketCodecTest {

    /**
     * Only the mark and the two strings vary between tests. Bit 7 of the mark decides whether the
     * header JSON is written.
     */
    private static Packet packet(int mark, String text, String header) {
        Packet packet = new Packet();
        packet.mark = MarkField.of(mark);
        packet.basic = MessageTypes.URGENT;
        packet.cmd = UInt16.fromInt(0x4011);
        packet.seq = UInt16.fromInt(0xfffe);
        packet.uid = VarLength.of(0);
        packet.session = VarLength.of(0xfffffff0L);
        packet.rescode = UInt16.fromInt(113);
        packet.text = text;
        packet.headerInJson = header;
        return packet;
    }

    private static ByteBuf encode(Packet packet) {
        EmbeddedChannel channel = new EmbeddedChannel(new PacketEncoder());
        channel.writeOutbound(packet);
        return channel.readOutbound();
    }

    @Test
    public void aFrameArrivingInPiecesDecodesToWhatWasEncoded() {
        // The offsets give the layout: mark at 0, fixed bytes at 1 to 3, cmd at 4, seq at 6,
        // session at 12, rescode at 16 and the body length at 18. The 7-byte body then runs from
        // 20 to 26. The header length sits at 27, and its 9 bytes end the frame at 40.
        ByteBuf frame = encode(packet(0x89, "{\"a\":1}", "{\"xid\":3}"));
        assertEquals(0x89, frame.getUnsignedByte(0));
        assertEquals(3, frame.getUnsignedShort(1));
        assertEquals(1, frame.getUnsignedByte(3));
        assertEquals(0x4011, frame.getUnsignedShort(4));
        assertEquals(0xfffe, frame.getUnsignedShort(6));
        assertEquals(0xfffffff0L, frame.getUnsignedInt(12));
        assertEquals(113, frame.getUnsignedShort(16));
        assertEquals(7, frame.getUnsignedShort(18));
        assertEquals(9, frame.getInt(27));
        assertEquals(40, frame.readableBytes());

        EmbeddedChannel channel = new EmbeddedChannel(new PacketDecoder(true));
        // retainedSlice raises the frame's reference count for each early piece. That way, when
        // the decoder releases a consumed piece, the frame is not freed before the last plain
        // slice, which uses the frame's own reference.
        channel.writeInbound(frame.retainedSlice(0, 20));
        channel.writeInbound(frame.retainedSlice(20, 9));
        // The first 29 bytes end two bytes into the header length, so the decoder must hold them
        // and emit nothing.
        assertNull("nothing before the whole frame is there", channel.readInbound());
        channel.writeInbound(frame.slice(29, 11));
        Packet decoded = channel.readInbound();
        assertEquals(MessageTypes.URGENT, decoded.basic);
        assertEquals(UInt16.fromInt(0xfffe), decoded.seq);
        assertEquals(0xfffffff0L, decoded.session.longValue());
        assertEquals(UInt16.fromInt(113), decoded.rescode);
        assertArrayEquals(Preconditions.toBytes("{\"a\":1}"), decoded.body);
        assertEquals("{\"xid\":3}", decoded.headerInJson);
    }

    @Test
    public void onlyAMarkWithBitSevenCarriesAHeader() {
        ByteBuf plain = encode(packet(0x09, "x", "{\"xid\":3}"));
        // Without bit 7 the frame stops after the one-byte body: 20 fixed bytes plus 1 is 21. The
        // header given to the packet is not written.
        assertEquals(21, plain.readableBytes());
        // Two frames back to back in one buffer must come out of a single write as two packets.
        ByteBuf both = Unpooled.wrappedBuffer(plain, encode(packet(0x89, "y", "{}")));

        EmbeddedChannel channel = new EmbeddedChannel(new PacketDecoder(true));
        channel.writeInbound(both);
        Packet first = channel.readInbound();
        Packet second = channel.readInbound();
        // A frame without a header decodes to an empty header string, not null.
        assertEquals("", first.headerInJson);
        assertArrayEquals(Preconditions.toBytes("x"), first.body);
        assertEquals("{}", second.headerInJson);
        assertArrayEquals(Preconditions.toBytes("y"), second.body);
    }

    @Test
    public void aHeaderLengthPastAnyFrameClosesTheConnection() {
        ByteBuf frame = encode(packet(0x89, "x", "{}"));
        // Offset 21 holds the header length in a frame with a one-byte body. Setting it to
        // Integer.MAX_VALUE makes the decoder reject the frame as too long.
        frame.setInt(21, Integer.MAX_VALUE);
        EmbeddedChannel channel = new EmbeddedChannel(new PacketDecoder(true));
        // The decoder's exception may surface from writeInbound; if it does, it must be the
        // too-long-frame kind. Either way, the channel must end up closed.
        try {
            channel.writeInbound(frame);
        } catch (DecoderException e) {
            assertTrue(String.valueOf(e), e instanceof TooLongFrameException);
        }
        assertFalse(channel.isOpen());
    }

    @Test
    public void aPacketThatCannotBeEncryptedFailsAndIsNotSent() {
        SdkHolder.getInstance().setConfig(new NetworkConfig());
        Connection connection = new Connection();
        // The encryption function always throws, so the write cannot produce bytes.
        EmbeddedChannel channel = new EmbeddedChannel(new EncryptHandler(connection, body -> {
            throw new IllegalStateException("no session key");
        }));
        ChannelFuture write = channel.writeAndFlush(packet(0x89, "{\"a\":1}", "{}"));
        // The failure shows on the write's future, and nothing reaches the outbound side.
        assertFalse(write.isSuccess());
        assertNull(channel.readOutbound());
        connection.shutdown();
    }
}
