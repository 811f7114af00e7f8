/*
 * Inbound handler that, for commands in decompressCmds with a non-empty body, decompresses the
 * body and stores the result as text, leaving body untouched. A failure is logged and reported to
 * the Connection as a DecompressError. Every packet, failed or not, is passed on to the next
 * handler.
 */
package net.renvatec.codec;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.conn.code.CommandIds;
import app.conn.core.Connection;

import net.renvatec.Packet;
import net.renvatec.util.Compression;
import net.renvatec.util.Logger;
import net.renvatec.util.Preconditions;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.Arrays;
import java.util.List;

public class DecompressHandler extends SimpleChannelInboundHandler<Packet> implements ProtocolMarker {
    /**
     * Only SEND_MSG is listed; the contains test relies on UInt16 equality with the packet's cmd.
     */
    public static final List<UInt16> decompressCmds = Arrays.asList(CommandIds.SEND_MSG);
    public final Connection listener;

    public DecompressHandler(Connection listener) {
        super(Packet.class);
        this.listener = listener;
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, Packet msg) {
        decompressBody(msg);
        ctx.fireChannelRead(msg);
    }

    public void decompressBody(Packet p) {
        if (Preconditions.isEmpty(p.body))
            return;
        if (!decompressCmds.contains(p.cmd))
            // 跳过不需要解压缩的消息
            return;
        try {
            // 尝试解压Body为文本信息。
            p.text = Preconditions.toStr(Compression.decompress(p.body));
        } catch (Exception e) {
            // On failure text keeps its earlier value, so later handlers see the packet as if it
            // had not been decompressed.
            Logger.error("MsgBodyDecoder", "解压消息体失败: " + p, e);
            listener.dispatchUserEvent(new DecompressError(e, p));
        }
    }

    public static class DecompressError {
        public final Exception cause;
        public final Packet packet;

        public DecompressError(Exception cause, Packet packet) {
            this.cause = cause;
            this.packet = packet;
        }
    }
}
