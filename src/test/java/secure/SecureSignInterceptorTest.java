/*
 * Checks SecureSignInterceptor.signRequest against a signature computed independently. Signed
 * requests get sign_from=android appended to the query, plus a Client-TimeStamp header and an
 * Authorization header. expected rebuilds the Authorization value from the same bundle, app id and
 * secret given to the interceptor.
 */
package secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureSignInterceptorTest {
    private final SecureSignInterceptor interceptor = new SecureSignInterceptor("com.example", "app-id", "secret");

    /** The signature the server expects: HMAC-SHA1 over bundle, body md5, method, time and query. */
    private static String expected(String body, String method, String time, String query) throws Exception {
        // A request without a body signs an empty digest; otherwise the digest is the Base64 of
        // the body's MD5.
        String digest = body.isEmpty() ? "" : Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("MD5").digest(body.getBytes(StandardCharsets.UTF_8)));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // The five values are joined by newlines in a fixed order. Any change in order or
        // separator gives a different HMAC.
        String content = "com.example\n" + digest + "\n" + method + "\n" + time + "\n" + query;
        return "InkeV1 app-id:" + Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void getAndPostAreSignedWithTheirQueryAndBody() throws Exception {
        // The signed query stays percent-encoded, with sign_from appended last:
        // "md5=a%20b&sign_from=android".
        Request get = interceptor.signRequest(new Request.Builder().url("http://127.0.0.1/info?md5=a%20b").build());
        assertEquals("android", get.url().queryParameter("sign_from"));
        // The interceptor picks the time itself, so the test reads it back from the header.
        String time = get.header("Client-TimeStamp");
        assertEquals(expected("", "GET", time, "md5=a%20b&sign_from=android"), get.header("Authorization"));

        Request post = interceptor.signRequest(new Request.Builder().url("http://127.0.0.1/log")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"k\":1}")).build());
        // A POST with no query signs only the added sign_from, plus the body digest.
        assertEquals(expected("{\"k\":1}", "POST", post.header("Client-TimeStamp"), "sign_from=android"), post.header("Authorization"));
    }

    @Test
    public void otherMethodsAndOtherSignSourcesPassUnsigned() {
        Request put = new Request.Builder().url("http://127.0.0.1/upload/put/1")
                .put(RequestBody.create(null, new byte[]{1})).build();
        // A PUT comes back as the same instance, unsigned.
        assertSame(put, interceptor.signRequest(put));
        Request other = new Request.Builder().url("http://127.0.0.1/info?sign_from=ios").build();
        // A request that already names another sign source passes without an Authorization header.
        assertNull(interceptor.signRequest(other).header("Authorization"));
        Request noSecret = new Request.Builder().url("http://127.0.0.1/info").build();
        // An interceptor built with an empty secret returns the request untouched.
        assertSame(noSecret, new SecureSignInterceptor("com.example", "app-id", "").signRequest(noSecret));
    }
}
