/*
 * Runs the session handshake. handshake builds a request carrying a fresh nonce, sends it, and
 * arms a timer that posts a TimeoutEvent to the connection if no reply cancels it. dispatch routes
 * incoming packets: a handshake reply stops the timer and backoff and, on success, RC4-decrypts
 * the body with the stored nonce to obtain the session key installed as cipher. Notices for an
 * expired RSA key, a server reboot or an expired RC4 key lead to reHandshake, which retries
 * through the backoff. encrypt and decrypt pass data through unchanged until a cipher exists.
 */
package app.net.session.handshake;

import android.text.TextUtils;

import app.conn.code.ExtCommandIds;
import app.conn.core.ConnResultCallback;
import app.conn.core.ConnManager;
import app.conn.crypto.Rc4;
import app.conn.crypto.Rc4Codec;
import app.luban.core.NetworkConfig;
import app.luban.core.SdkHolder;
import com.wellara.luban.comm.conn.core.crypto.RsaKey;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;
import app.lib.kit.net.conn.protocol.timer.Backoff;
import app.lib.kit.net.conn.protocol.timer.TimeoutEvent;
import app.lib.kit.net.conn.protocol.timer.Timer;
import net.renvatec.Packet;
import net.renvatec.util.Logger;
import net.renvatec.util.Preconditions;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 握手处理器
 */
public class HandshakeHandler {

    private static final String TAG = "Handshake";

    /**
     * Delays for reHandshake. It is reset on every handshake reply and on stop, so the next retry
     * starts again from the first delay.
     */
    public final Backoff backoff = new Backoff(400, 1.5f, 2000);

    public final UInt16 protocolId;

    public final ConnManager connection;

    public final Timer timer;
    public final NetworkConfig config;

    /**
     * Time of the most recent handshake call; onHandshakeResponse measures the reported rtt from
     * it.
     */
    public volatile long lastHandshakeTime = Preconditions.now();

    /**
     * Nonce of the most recent request, used as the RC4 key for server responses. Every
     * buildHandshakeRequest overwrites it.
     */
    public volatile String nonce = "";
    /**
     * Session codec; it is null until the first successful handshake reply and is replaced on each
     * later success.
     */
    public volatile Rc4Codec cipher;

    public HandshakeHandler(ConnManager connection, UInt16 protocolId) {
        this.connection = connection;
        this.protocolId = protocolId;
        this.config = SdkHolder.getConfig();
        this.timer = new Timer(config.getScheduler(), config.getHandshakeTimeout(), TimeUnit.MILLISECONDS);
    }

    /**
     * 重新发起握手
     */
    public void reHandshake(String reason, final ConnResultCallback callback) {
        Logger.info(TAG, "reHandshake for reason: " + reason);

        // A null callback is replaced by EMPTY, so the deferred handshake always receives a
        // non-null callback.
        final ConnResultCallback outerCallback = callback == null ? ConnResultCallback.EMPTY : callback;

        backoff.schedule(config.getScheduler(), () -> handshake(outerCallback));
    }

    public void dispatch(Packet packet) {
        // The handshake reply is matched by command id, while the other cases are matched by
        // response code. A packet matching none of them is ignored.
        if (packet.cmd.equals(protocolId)) {
            onHandshakeResponse(packet);
        } else if (packet.rescode.equals(ExtCommandIds.EXT_116)) {
            refreshRsaKey(packet);
        } else if (packet.rescode.equals(ExtCommandIds.EXT_113)) {
            reHandshake("server reboot", ConnResultCallback.EMPTY);
        } else if (packet.rescode.equals(ExtCommandIds.EXT_115)) {
            reHandshake("rc4 expired", ConnResultCallback.EMPTY);
        }
    }

    public final void onHandshakeFailed(Packet packet) {
        // 其它错误码, 不做处理
        Logger.warn(TAG, "on handshake failed, retry: " + packet.rescode);
    }

    public final void onHandshakeResponse(Packet packet) {
        Logger.info(TAG, "handshake response: " + packet);

        // Any reply, whether success or failure, stops the timeout and resets the retry delay.
        backoff.reset();
        timer.cancel();

        if (Preconditions.isSuccess(packet)) {
            applyServerKey(packet);
        } else {
            onHandshakeFailed(packet);
        }

        // Elapsed time since the latest handshake call, sent up the connection with the outcome as
        // a HandshakeEvent.
        long rtt = Preconditions.now() - lastHandshakeTime;
        connection.sendRaw(new HandshakeEvent(Preconditions.isSuccess(packet), packet.rescode, rtt));
    }

    public final void applyServerKey(Packet packet) {
        // The body is RC4-decrypted with the nonce of the request, and the resulting JSON is then
        // parsed for its key field.
        String response = Preconditions.toStr(Rc4.crypt(packet.body, nonce));
        RsaKeyResponse rsaKeyResponse = RsaKeyResponse.parse(response);
        this.cipher = new Rc4Codec(rsaKeyResponse.key);
    }

    public final void refreshRsaKey(Packet packet) {
        // 获取新的 rsa key
        String response = Preconditions.toStr(Rc4.crypt(packet.body, nonce));
        Logger.warn(TAG, "rsa key 过期, new key: " + response);

        // The new RSA key is stored before rehandshaking, so the next request is encrypted with
        // it.
        RsaKey rsaKey = RsaKey.fromJson(response);
        config.getRsaManager().setKey(rsaKey);

        reHandshake("rsa key expired", ConnResultCallback.EMPTY);
    }

    public void stop() {
        timer.cancel();
        backoff.reset();
    }

    /**
     * 发起握手
     */
    public void handshake(final ConnResultCallback callback) {
        // Stamped before sending, so the rtt reported on reply covers the whole round trip.
        lastHandshakeTime = Preconditions.now();
        Logger.info(TAG, "handshake");

        Packet packet = buildHandshakeRequest();
        connection.sendMessage(packet, new ConnResultCallback() {
            @Override
            public void onFail(int code, Throwable t, JSONObject extra) {
                Logger.error(TAG, "send handshake request fail, code:" + code, t);
                if (callback != null) {
                    callback.onFail(code, t, extra);
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                Logger.info(TAG, "send handshake request success");
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });

        // If no reply cancels the timer first, a TimeoutEvent of type 0 carrying the timer's next
        // delay is sent up the connection.
        timer.schedule(() -> {
            TimeoutEvent evt = new TimeoutEvent(0, timer.nextDelay());
            connection.sendRaw(evt);
        });
    }

    public final Packet buildHandshakeRequest() {
        Packet packet = connection.newPacket(protocolId);
        appendReAckFlag(packet);

        HandshakeRequest request = new HandshakeRequest(connection.getUser(), config);
        // Keeps this request's nonce so that the reply can be decrypted with it.
        this.nonce = request.nonce;

        // The request is serialised into a temporary buffer and copied into a byte array for the
        // body; the buffer is released in finally even if writeTo throws.
        ByteBuf buf = Unpooled.buffer();

        try {
            request.writeTo(buf);

            int length = buf.readableBytes();
            byte[] data = new byte[length];
            buf.readBytes(data);

            packet.body = data;
            // The body length is stored in a 16-bit field.
            packet.bodyLength = UInt16.fromInt(length);

        } finally {
            buf.clear();
            ReferenceCountUtil.release(buf);
        }

        return packet;
    }

    public byte[] encrypt(byte[] data) {
        // Before the first successful handshake, data is returned unchanged.
        return cipher != null ? cipher.encrypt(data) : data;
    }

    /**
     * Merges a re-ack flag into the packet's JSON header, creating the object when the header is
     * empty. A malformed header is logged and leaves the packet's header unchanged.
     */
    public final void appendReAckFlag(Packet packet) {
        try {
            String header = packet.headerInJson;
            JSONObject json = TextUtils.isEmpty(header) ? new JSONObject() : new JSONObject(header);
            json.put("re-ack", "true");
            packet.headerInJson = json.toString();
        } catch (Exception e) {
            Logger.error(TAG, "添加re-ack发生异常", e);
        }
    }

    public byte[] decrypt(byte[] data) {
        return cipher != null ? cipher.encryptEncoded(data) : data;
    }
}
