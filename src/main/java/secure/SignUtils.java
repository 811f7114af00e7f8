/*
 * Builds the request signature. The string to sign joins bundleId, the Base64 MD5 of the body, the
 * upper-cased method, the timestamp and the query with newlines. It is signed with HMAC-SHA1 keyed
 * by the secret, then Base64-encoded.
 */
package secure;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * desc :  请求签名工具
 */
public class SignUtils {


    public SignUtils() {
    }

    public static String sign(String bundleId, String body, String method, String timeStamp, String query, String accessSecret) {
        // Each input except body must be non-empty; otherwise an empty string is returned and the
        // interceptor sends the request unsigned.
        if (!TextUtils.isEmpty(bundleId) && !TextUtils.isEmpty(method) && !TextUtils.isEmpty(timeStamp) && !TextUtils.isEmpty(query) && !TextUtils.isEmpty(accessSecret)) {
            String bodyDigest = "";
            if (!TextUtils.isEmpty(body)) {
                byte[] bodyMd5 = md5(body.getBytes());
                bodyDigest = Base64.encodeToString(bodyMd5, Base64.DEFAULT);
                // Base64.DEFAULT ends its output with a line break. This pattern strips whitespace
                // and asterisks so the digest stays on one line.
                bodyDigest = bodyDigest.replaceAll("[\\s*\t\n\r]", "");
            }

            // For a GET with no body, timestamp 123 and query sign_from=android, content is
            // bundleId, an empty line, then GET, 123 and sign_from=android on separate lines.
            String content = bundleId + "\n" + bodyDigest + "\n" + method.toUpperCase() + "\n" + timeStamp + "\n" + query;
            String signature = hmacSha1(content.getBytes(), accessSecret.getBytes());
            if (!TextUtils.isEmpty(signature)) {
                signature = signature.replaceAll("[\\s*\t\n\r]", "");
            }

            return signature;
        } else {
            return "";
        }
    }

    public static byte[] md5(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            return digest.digest();
        } catch (Exception e) {
            e.printStackTrace();
            return data;
        }
    }

    public static String hmacSha1(byte[] value, byte[] keyBytes) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(keySpec);
            byte[] result = mac.doFinal(value);
            return Base64.encodeToString(result, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        // Reached when HmacSHA1 is unavailable or the key is rejected. The empty result makes sign
        // return an empty signature.
        return "";
    }
}
