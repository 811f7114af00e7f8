package connection.core.protocol.crypto;

import android.content.Context;

import com.wellara.luban.comm.conn.core.crypto.RsaKey;

import app.conn.crypto.KeyCipher;
import obmemex.util.MetaDataReader;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * The server's RSA key for the handshake: first the one the app ships with (manifest meta-data
 * conn_rsa_key), then whichever key the server rotates to.
 */
public class RsaKeyManager implements KeyCipher {
    /**
     * volatile so a key given to setKey on one thread is seen by encrypt on another.
     */
    public volatile RsaKey key;

    public RsaKeyManager(Context context) {
        this.key = RsaKey.fromJson(MetaDataReader.readMetaData(context).getString("conn_rsa_key"));
    }

    @Override
    public byte[] encrypt(byte[] bytes) {
        try {
            // PKCS#1 padding caps the input at the key size minus 11 bytes. For a 2048-bit key
            // that is 245 bytes.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key.key);
            return cipher.doFinal(bytes);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public RsaKey getKey() {
        return key;
    }

    @Override
    public void setKey(RsaKey key) {
        this.key = key;
    }
}
