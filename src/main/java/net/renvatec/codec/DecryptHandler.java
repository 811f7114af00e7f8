/*
 * Inbound handler that turns each packet's body into text before passing the packet on. For
 * skip-listed commands the body is read as plain text unless text is already set. For all other
 * commands the supplied decryptor is applied to body and its result stored as text, while body
 * itself stays as received. A decrypt failure is logged and sent to the Connection as a
 * DecryptError, and the packet is still forwarded.
 */
package net.renvatec.codec;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.conn.code.CommandIds;
import app.conn.core.Connection;

import net.renvatec.Packet;
import net.renvatec.util.Logger;
import net.renvatec.util.Preconditions;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import androidx.core.util.Function;

import java.util.Arrays;
import java.util.List;

public class DecryptHandler extends SimpleChannelInboundHandler<Packet> implements ProtocolMarker {
    /**
     * Bodies of these commands arrive unencrypted. Note that this list differs from the encrypt
     * side: SEND_MSG is skipped here, while SYNC_HISTORY is skipped there.
     */
    public static final List<UInt16> skipDecryptCmds = Arrays.asList(
            CommandIds.LOGIN, CommandIds.SEND_MSG, CommandIds.HANDSHAKE);
    public final Connection listener;
    /**
     * Maps ciphertext bytes to plaintext bytes; decryptBody catches any exception it throws.
     */
    public final Function<byte[], byte[]> decryptor;

    public DecryptHandler(Connection listener, Function<byte[], byte[]> decryptor) {
        super(Packet.class);
        this.listener = listener;
        this.decryptor = decryptor;
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, Packet msg) {
        decryptBody(msg);
        // Forwarded even when decryption failed, in which case text is left as it was before this
        // handler.
        ctx.fireChannelRead(msg);
    }

    public final void decryptBody(Packet msg) {
        if (Preconditions.isEmpty(msg.body)) {
            return;
        }
        if (skipDecryptCmds.contains(msg.cmd)) {
            // 跳过不加密的指令
            // A plain body is the text itself; the text DecompressHandler gave a SEND_MSG is kept.
            if (msg.text.isEmpty()) {
                msg.text = Preconditions.toStr(msg.body);
            }
            return;
        }
        try {
            msg.text = Preconditions.toStr(decryptor.apply(msg.body));
        } catch (Exception e) {
            Logger.error("MsgDecrypt", "decrypt failed", e);
            listener.dispatchUserEvent(new DecryptError(e, msg));
        }
    }

    public static class DecryptError {
        public final Throwable cause;
        public final Packet packet;

        public DecryptError(Throwable cause, Packet packet) {
            this.cause = cause;
            this.packet = packet;
        }
    }
}
