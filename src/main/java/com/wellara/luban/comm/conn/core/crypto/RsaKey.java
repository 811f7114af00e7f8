package com.wellara.luban.comm.conn.core.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONObject;

/**
 * An RSA public key of the long-connection server and the id the handshake names it by.
 */
public class RsaKey {
    public final int publicId;
    public final PublicKey key;

    public RsaKey(int publicId, PublicKey key) {
        this.publicId = publicId;
        this.key = key;
    }

    /**
     * Reads {"id":1,"key":"<Base64 of the X.509 key>"}, the form of the app's setting and of the
     * key the server rotates to.
     */
    public static RsaKey fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // The key must be an X.509 SubjectPublicKeyInfo DER. A bare PKCS#1 key fails in
            // generatePublic.
            byte[] der = Base64.decode(object.getString("key"), Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            return new RsaKey(object.getInt("id"), key);
        } catch (Exception e) {
            // Any failure becomes this one IllegalArgumentException carrying the JSON. That covers
            // a missing field, bad Base64 and a non-RSA key.
            throw new IllegalArgumentException("bad rsa key: " + json, e);
        }
    }
}
