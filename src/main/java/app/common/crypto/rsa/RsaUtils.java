package app.common.crypto.rsa;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 v1.5 padding, for sending short secrets such as a phone number.
 */
public final class RsaUtils {

    private RsaUtils() {
    }

    /** Reads a PEM "PUBLIC KEY" (X.509 SubjectPublicKeyInfo) and closes the stream. */
    public static PublicKey loadPublicKey(InputStream in) throws IOException, GeneralSecurityException {
        String pem;
        try (InputStream stream = in) {
            pem = new String(stream.readAllBytes(), StandardCharsets.US_ASCII);
        }
        // Drops the BEGIN/END lines and all whitespace, leaving only the Base64 body of the key.
        String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(body, Base64.DEFAULT)));
    }

    public static byte[] encrypt(byte[] data, PublicKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 takes at most the key size in bytes minus 11. For example, a 2048-bit key
        // allows 256 - 11 = 245 bytes. Longer data throws.
        return cipher.doFinal(data);
    }
}
