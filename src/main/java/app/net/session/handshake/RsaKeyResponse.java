/*
 * Holds the session key read from the key field of a handshake reply's decrypted JSON.
 */
package app.net.session.handshake;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 握手响应, 携带会话密钥
 */
public class RsaKeyResponse {
    public final String key;

    public RsaKeyResponse(String key) {
        this.key = key;
    }

    public static RsaKeyResponse parse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String key = json.getString("key");
            return new RsaKeyResponse(key);

        } catch (JSONException e) {
            // Malformed JSON or a missing key field surfaces as an unchecked RuntimeException
            // wrapping the JSONException.
            throw new RuntimeException("impossible", e);
        }
    }

    @Override
    public String toString() {
        return "Response{" +
                "key='" + key + '\'' +
                '}';
    }
}
