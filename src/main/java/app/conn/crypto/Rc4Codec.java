/*
 * Wraps Rc4 with one fixed key string. encrypt applies the cipher alone, while encryptEncoded
 * applies it and then decompresses the result. Both rethrow any failure as a runtime exception.
 */
package app.conn.crypto;

import net.renvatec.util.Compression;

public class Rc4Codec {

    public final String key;

    public Rc4Codec(String key) {
        this.key = key;
    }

    public byte[] encryptEncoded(byte[] data) {
        try {
            return Compression.decompress(Rc4.crypt(data, this.key));
        } catch (Exception e) {
            throw new RuntimeException("impossible", e);
        }
    }

    public byte[] encrypt(byte[] data) {
        try {
            return Rc4.crypt(data, this.key);
        } catch (Exception e) {
            throw new RuntimeException("impossible", e);
        }
    }
}
