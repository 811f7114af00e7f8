/*
 * Cuts the inbound byte stream into whole frames and hands each on as a retained ByteBuf slice. A
 * frame is lengthFieldOffset bytes, then a length field and that many bytes; when the first byte's
 * high bit is set, a second length field and its bytes follow. Until enough bytes have arrived,
 * decode returns null and ByteToMessageDecoder calls it again when more bytes come in. Whoever
 * receives a slice must release it.
 */
package net.renvatec.codec;

import app.conn.code.Flags;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.TooLongFrameException;

import java.nio.ByteOrder;
import java.util.List;

public abstract class LengthFieldFrameDecoder extends ByteToMessageDecoder {

    /** The longest frame taken: the body is at most 64 KiB and the header a short JSON text. */
    public static final int MAX_FRAME_LENGTH = 1024 * 1024;

    public final ByteOrder byteOrder;
    public final int lengthFieldOffset;
    public final int lengthFieldLength;
    public final int secondLengthFieldLength;

    public LengthFieldFrameDecoder(ByteOrder byteOrder, int lengthFieldOffset, int lengthFieldLength, int secondLengthFieldLength) {
        this.byteOrder = byteOrder;
        this.lengthFieldOffset = lengthFieldOffset;
        this.lengthFieldLength = lengthFieldLength;
        this.secondLengthFieldLength = secondLengthFieldLength;
    }

    /**
     * Peeks the first unread byte without consuming it; PacketDecoder applies the same test to the
     * mark field to decide whether a header follows the body.
     */
    public final boolean hasSecondLength(ByteBuf in) {
        return Flags.isHighBitSet(in.getByte(in.readerIndex()));
    }

    @Override
    public void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        Object decoded = decode(ctx, in);
        if (decoded != null) {
            out.add(decoded);
        }
    }

    /**
     * Reads the length at an absolute offset, so the reader index does not move; the order view
     * makes the read follow byteOrder.
     */
    public final int readLength(ByteBuf buf, int offset, int lengthFieldLength) {
        final ByteBuf order = buf.order(byteOrder);
        long frameLength;
        switch (lengthFieldLength) {
            case 1:
                frameLength = order.getUnsignedByte(offset);
                break;
            case 2:
                frameLength = order.getUnsignedShort(offset);
                break;
            case 3:
                frameLength = order.getUnsignedMedium(offset);
                break;
            case 4:
                frameLength = order.getUnsignedInt(offset);
                break;
            case 8:
                frameLength = order.getLong(offset);
                break;
            default:
                throw new DecoderException("unsupported lengthFieldLength: " + this.lengthFieldLength + " (expected: 1, 2, 3, 4, or 8)");
        }
        if (frameLength > Integer.MAX_VALUE) {
            throw new CorruptedFrameException("too long len: " + frameLength + ", exceed" + Integer.MAX_VALUE);
        }
        return (int) frameLength;
    }

    public Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        if (in.readableBytes() < 1) {
            return null;
        }

        boolean isLarge = hasSecondLength(in);
        final int headLength = lengthFieldOffset;
        // Guards readLength, whose absolute get would throw if the length field were not yet fully
        // buffered.
        if (in.readableBytes() < headLength + lengthFieldLength) {
            return null;
        }

        final int firstLen = readLength(in, in.readerIndex() + lengthFieldOffset, lengthFieldLength);
        int frameLength = headLength + lengthFieldLength + firstLen;

        // Example with PacketDecoder's settings (offset 18, lengths 2 and 4): a first length of
        // 100 gives frameLength 120. With the high bit set, 124 bytes are needed to read the
        // second length, and a second length of 30 makes the frame 154 bytes.
        if (isLarge) {
            if (in.readableBytes() < frameLength + secondLengthFieldLength) {
                return null;
            }
            int secondLen = readLength(in, in.readerIndex() + frameLength, secondLengthFieldLength);
            // Compared by subtraction so no int sum overflows; with PacketDecoder's 2-byte first
            // length, frameLength here is at most 65555.
            if (secondLen > MAX_FRAME_LENGTH - frameLength - secondLengthFieldLength) {
                // No frame is this long: its bytes are dropped and the connection closed, as the
                // stream cannot be followed past it (a reconnect follows).
                in.skipBytes(in.readableBytes());
                ctx.close();
                throw new TooLongFrameException("frame longer than " + MAX_FRAME_LENGTH + ", second length: " + secondLen);
            }
            frameLength += secondLengthFieldLength + secondLen;
        }
        if (in.readableBytes() < frameLength) {
            return null;
        }
        int readerIndex = in.readerIndex();
        // retainedSlice shares the buffer's memory and raises its reference count; moving the
        // reader index afterwards consumes the frame from the stream.
        ByteBuf frame = in.retainedSlice(readerIndex, frameLength);
        in.readerIndex(readerIndex + frameLength);
        return frame;
    }
}
