/*
 * Outbound handler that encrypts the body of each Packet written through it and leaves other
 * message types alone. Unless the command is in skipEncryptCmds, an empty body is first filled
 * from text and then replaced in place by the encryptor's output, so the Packet holds ciphertext
 * once written. Skip-listed packets keep both fields as they are, and PacketEncoder later converts
 * their text itself.
 */
package net.renvatec.codec;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.conn.code.CommandIds;
import app.conn.core.Connection;

import net.renvatec.Packet;
import net.renvatec.util.Logger;
import net.renvatec.util.Preconditions;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.EncoderException;

import androidx.core.util.Function;

import java.util.Arrays;
import java.util.List;

public class EncryptHandler extends ChannelOutboundHandlerAdapter implements ProtocolMarker {

    public static final List<UInt16> skipEncryptCmds = Arrays.asList(
            CommandIds.LOGIN, CommandIds.HANDSHAKE, CommandIds.SYNC_HISTORY);
    /**
     * Maps plaintext bytes to ciphertext bytes; an exception from it aborts the write.
     */
    public final Function<byte[], byte[]> encryptor;
    public final Connection listener;

    public EncryptHandler(Connection listener, Function<byte[], byte[]> encryptor) {
        this.encryptor = encryptor;
        this.listener = listener;
    }

    public final void encryptBody(Packet msg) {
        // Checked before the text conversion, so a skipped command that carries only text reaches
        // PacketEncoder with an empty body.
        if (skipEncryptCmds.contains(msg.cmd)) {
            return;
        }
        if (Preconditions.isEmpty(msg.body)) {
            if (!TextUtils.isEmpty(msg.text)) {
                msg.body = Preconditions.toBytes(msg.text);
            }
        }
        // Body and text both empty: there is nothing to encrypt, and the packet goes out with an
        // empty body.
        if (Preconditions.isEmpty(msg.body)) {
            return;
        }
        try {
            msg.body = encryptor.apply(msg.body);
        } catch (Exception ex) {
            Logger.error("MsgEncrypt", "encrypt", ex);
            listener.dispatchUserEvent(new EncryptError(ex, msg));
            // Thrown on so that the write fails and the plain body is not sent.
            throw new EncoderException(ex);
        }
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof Packet) {
            encryptBody((Packet) msg);
        }
        super.write(ctx, msg, promise);
    }

    public static class EncryptError {
        public EncryptError(Throwable ex, Packet packet) {
        }
    }
}
