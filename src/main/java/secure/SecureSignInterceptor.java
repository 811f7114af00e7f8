/*
 * OkHttp interceptor that signs requests. It holds three credentials, taken either from the
 * package name plus manifest meta-data or from the caller, and leaves requests unchanged while any
 * of them is empty. For GET and POST it ensures a sign_from=android query parameter and has
 * SignUtils sign the body, method, timestamp and query. It then returns a copy of the request with
 * the new URL and two auth headers.
 */
package secure;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ingkee.logger.IKLog;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * desc :  安全签名拦截器
 * revise: url参数中提供了sign_from=android参数的请求才会添加请求header
 */
public class SecureSignInterceptor implements Interceptor {

    /**
     * Index 0 holds bundleId, 1 holds accessKeyId and 2 holds accessKeySecret; signRequest reads
     * them by these positions.
     */
    public String[] credentials = null;


    public SecureSignInterceptor(Context context) {
        this(context.getPackageName(), readMetaString(context, "ik_appid"), readMetaString(context, "ik_token"));
    }


    public SecureSignInterceptor(String bundleId, String accessKeyId, String accessKeySecret) {
        this.credentials = new String[3];
        this.credentials[0] = bundleId;
        this.credentials[1] = accessKeyId;
        this.credentials[2] = accessKeySecret;

        if (hasEmptyCredential()) {
            // 不在日志中输出密钥本身
            String maskedSecret = TextUtils.isEmpty(accessKeySecret) ? accessKeySecret : "******";
            String errorTip = String.format("配置中发现无效参数 bundleId:'%s', accessKeyId:'%s', accessSecret:'%s'", bundleId, accessKeyId, maskedSecret);
            // If IKLog throws, the same message goes to the platform Log instead.
            try {
                IKLog.e("IKSecureSignInterceptor", errorTip);
            } catch (Throwable throwable) {
                Log.e("IKSecureSignInterceptor", errorTip);
            }
        }

    }


    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        request = this.signRequest(request);
        return chain.proceed(request);
    }

    public final Request signRequest(Request request) {
        if (hasEmptyCredential()) {
            return request;
        }

        // 只有GET/POST方法需要请求鉴权
        String method = request.method().toUpperCase();
        // Other methods, such as PUT or DELETE, pass through unsigned.
        if (!"GET".equals(method) && !"POST".equals(method)) {
            return request;
        }

        // 向请求的url中添加sign_from=android的参数.
        HttpUrl url = addParamIfMissing(request.url(), "sign_from", "android");

        // 对于所有提供了sign_from=android参数的请求才能够加上签名校验.
        if (!hasParam(url, "sign_from", "android")) {
            return request;
        }

        // 开始请求签名
        String bundleId = this.credentials[0];
        String accessKeyId = this.credentials[1];
        String accessSecret = this.credentials[2];
        // Milliseconds since the epoch. The same string is signed and sent in Client-TimeStamp.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // The query comes from the rewritten URL, so it includes sign_from=android, which keeps it
        // non-empty as SignUtils.sign requires. For a bare GET to /p it is exactly
        // sign_from=android.
        String query = extractQuery(url.toString());
        String body = readBody(request);
        String signature = SignUtils.sign(bundleId, body, method, timeStamp, query, accessSecret);
        // An empty signature, caused by missing inputs or a failed HMAC, sends the original
        // request unsigned and without the added parameter.
        if (TextUtils.isEmpty(signature)) {
            return request;
        }

        // 请求拦截器,重构request<==返回新的request
        Request.Builder builder = request.newBuilder();
        builder.url(url);
        // The header value is a fixed scheme prefix, then accessKeyId, a colon and the Base64
        // signature.
        builder.header("Authorization", "InkeV1 " + accessKeyId + ":" + signature);
        builder.header("Client-TimeStamp", timeStamp);
        return builder.build();
    }

    /**
     * Serialises the body into an okio Buffer and decodes it with the platform default charset. A
     * null body or an IOException gives an empty string, which SignUtils treats as no body.
     */
    public static String readBody(Request request) {
        RequestBody requestBody = request.body();
        if (requestBody == null) {
            return "";
        } else {
            Buffer buffer = new Buffer();

            String content;
            try {
                requestBody.writeTo(buffer);
                content = buffer.readString(Charset.defaultCharset());
            } catch (IOException e) {
                e.printStackTrace();
                content = "";
            } finally {
                buffer.close();
            }
            return content;
        }
    }

    public static HttpUrl addParamIfMissing(HttpUrl originURL, String key, String value) {
        String current = originURL.queryParameter(key);
        if (current == null) {
            HttpUrl.Builder urlBuilder = originURL.newBuilder();
            urlBuilder.addQueryParameter(key, value);
            return urlBuilder.build();
        } else {
            return originURL;
        }
    }

    public static boolean hasParam(HttpUrl originURL, String key, String value) {
        String current = originURL.queryParameter(key);
        if (current == null) {
            return false;
        } else {
            return current.equals(value);
        }
    }

    /**
     * URL.getQuery returns the raw text after the question mark, or null when there is none; that
     * null becomes an empty string.
     */
    public static String extractQuery(String url) {
        try {
            String query = new URL(url).getQuery();
            return query != null ? query : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads and trims a manifest meta-data string. A missing PackageManager, Bundle or key, or an
     * unknown package, gives an empty string, which hasEmptyCredential then flags.
     */
    public static String readMetaString(Context context, String key) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return "";
        } else {
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = applicationInfo.metaData;
                if (metaData == null) {
                    return "";
                } else {
                    String value = metaData.getString(key);
                    return value != null ? value.trim() : "";
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    public final boolean hasEmptyCredential() {
        String[] values = this.credentials;
        if (values == null) {
            return true;
        } else {
            int count = values.length;
            for(int i = 0; i < count; ++i) {
                String item = values[i];
                if (TextUtils.isEmpty(item)) {
                    return true;
                }
            }
            return false;
        }
    }

}
