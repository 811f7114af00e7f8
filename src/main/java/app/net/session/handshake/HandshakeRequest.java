/*
 * Builds the handshake request body. The version and a mark taken from the current RSA public key
 * id are written in clear, followed by an RSA-encrypted block holding the length-prefixed token
 * and nonce. The constructor picks an 8-character random nonce and derives the token from the
 * user's uid, so each instance carries its own nonce.
 */
package app.net.session.handshake;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.luban.core.NetworkConfig;
import lib.conn.kit.sdk.core.conn.uid.Uid;
import net.renvatec.field.MarkField;
import net.renvatec.util.Preconditions;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * 握手请求包
 */
public class HandshakeRequest {

    public static final UInt16 defaultVersion = UInt16.fromInt(0x0001);
    public static final Charset UTF8 = Charset.forName("utf-8");

    public UInt16 version = defaultVersion;
    public MarkField mark;
    public UInt16 nonceLength;
    public String nonce;
    public byte[] nonceBytes;
    public UInt16 tokenLength;
    public byte[] tokenBytes;

    public NetworkConfig config;

    public HandshakeRequest(Uid user, NetworkConfig config) {
        this.config = config;

        // Identifies which RSA key encrypts the inner block.
        this.mark = MarkField.of(config.getRsaManager().getKey().publicId);

        // 随机字符串
        this.nonce = Preconditions.randomString(8);
        this.nonceBytes = nonce.getBytes(UTF8);
        this.nonceLength = UInt16.fromInt(nonceBytes.length);

        // token
        String token = buildToken(user.uid);
        this.tokenBytes = token.getBytes(UTF8);
        this.tokenLength = UInt16.fromInt(tokenBytes.length);
    }

    public static String buildToken(long uid) {
        // The token is the lower-cased digest of the uid followed by a fixed suffix, so it is the
        // same for a given uid across requests.
        String content = String.valueOf(uid) + "::<TOKEN_SALT>";
        return Preconditions.digest(content).toLowerCase(Locale.ENGLISH);
    }

    public void writeTo(ByteBuf buf) {
        this.version.writeTo(buf);
        this.mark.writeTo(buf);

        // Capacity is two 2-byte length fields plus both payloads; for example, a 32-byte token
        // and an 8-byte nonce need 2+32+2+8 = 44 bytes.
        ByteBuf encryptedBuf = Unpooled.buffer(2 + tokenBytes.length + 2 + nonceBytes.length);

        try {
            tokenLength.writeTo(encryptedBuf);
            encryptedBuf.writeBytes(tokenBytes);
            nonceLength.writeTo(encryptedBuf);
            encryptedBuf.writeBytes(nonceBytes);

            byte[] plainBytes = new byte[encryptedBuf.readableBytes()];
            encryptedBuf.readBytes(plainBytes);

            // 使用 RSA 加密
            byte[] encryptedBytes = config.getRsaManager().encrypt(plainBytes);
            buf.writeBytes(encryptedBytes);

        } finally {
            encryptedBuf.clear();
            ReferenceCountUtil.release(encryptedBuf);
        }
    }
}
