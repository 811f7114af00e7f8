/*
 * Contract for a cipher that encrypts bytes under a replaceable RSA key.
 */
package app.conn.crypto;

import com.wellara.luban.comm.conn.core.crypto.RsaKey;

public interface KeyCipher {

    byte[] encrypt(byte[] bytes);

    RsaKey getKey();

    void setKey(RsaKey key);
}
