/*
 * Turns URLs, headers and bodies into OkHttp requests on the shared client from NetworkConfig. The
 * GET, PUT and POST factories each wrap a new Call in a RetryableCall that carries the retry flag
 * and policy, and return its observable of entries. downloadCall instead enqueues at once on a
 * client copy whose interceptor reports download progress, and streams the body to a file.
 */
package app.network.request;

import net.jalvovia.retry.RetryPolicy;

import com.quavatro.ingkee.network.http.priority.Priority;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;

public class RequestFactory {
    /**
     * Both media types declare UTF-8; they label the bodies made by RequestBodyFactory.
     */
    public static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

    public static final MediaType textType = MediaType.parse("text/plain; charset=utf-8");

    /**
     * Creating the Call sends nothing. RetryableCall receives both the client and the call, and
     * the request goes out only through its observable.
     */
    public static synchronized Observable<CacheEntry> getRequest(String url, Map<String, String> headerMap,
                                                                 boolean enableRetry, RetryPolicy retryPolicy,
                                                                 Priority priority) {
        Request.Builder builder = new Request.Builder();
        addHeaders(builder, headerMap);
        builder.url(url);//添加URL地址
        Request request = builder.build();
        Call okCall = NetworkConfig.getClient().newCall(request);
        RetryableCall retryableCall = RetryableCall.create(NetworkConfig.getClient(), okCall);
        retryableCall.setRetryEnabled(enableRetry);
        retryableCall.setRetryPolicy(retryPolicy);
        return retryableCall.toObservable();

    }

    /**
     * Same as getRequest, with the body attached as a PUT.
     */
    public static synchronized Observable<CacheEntry> putRequest(String url, RequestBody requestBody,
                                                                 Map<String, String> header,
                                                                 boolean enableRetry,
                                                                 RetryPolicy retryPolicy, Priority priority) {
        Request.Builder builder = new Request.Builder();
        addHeaders(builder, header);
        builder.url(url);//添加URL地址
        builder.put(requestBody);
        Request request = builder.build();
        Call okCall = NetworkConfig.getClient().newCall(request);
        RetryableCall retryableCall = RetryableCall.create(NetworkConfig.getClient(), okCall);
        retryableCall.setRetryEnabled(enableRetry);
        retryableCall.setRetryPolicy(retryPolicy);
        return retryableCall.toObservable();
    }

    /**
     * Same as getRequest, with the body attached as a POST.
     */
    public static synchronized Observable<CacheEntry> requestWithBody(String url, RequestBody requestBody,
                                                                      Map<String, String> header,
                                                                      boolean enableRetry,
                                                                      RetryPolicy retryPolicy, Priority priority) {
        Request.Builder builder = new Request.Builder();
        addHeaders(builder, header);
        builder.url(url);//添加URL地址
        builder.post(requestBody);

        Request request = builder.build();
        Call okCall = NetworkConfig.getClient().newCall(request);
        RetryableCall retryableCall = RetryableCall.create(NetworkConfig.getClient(), okCall);
        retryableCall.setRetryEnabled(enableRetry);
        retryableCall.setRetryPolicy(retryPolicy);
        return retryableCall.toObservable();
    }

    /**
     * 下载 url 到 path，进度通过 listener 回调
     */
    public static synchronized Call downloadCall(String url, final String path, final ProgressListener listener) {

        // The request carries no extra headers. The listener must be non-null, because both
        // failure paths call it without a check.
        final Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        // A client copy is built for each download, so the progress interceptor applies to this
        // call only.
        OkHttpClient okHttpClient = addProgressInterceptor(NetworkConfig.getClient(), listener);
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[1024];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // An error status is a failed download: its body is not the file.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    is = response.body().byteStream();
                    File file = new File(path);
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    is.close();
                } catch (IOException e) {
                    // Status, read and write failures all reach listener.onError with the call; no
                    // separate success callback is made here.
                    e.printStackTrace();
                    listener.onError(call, e);
                } finally {
                    // Closing the response releases the connection whether or not the copy
                    // succeeded; the file stream is flushed and closed only if it was opened.
                    response.close();
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                }
            }
        });
        return call;
    }

    /**
     * Returns a new client built from the given one, with an application interceptor that wraps
     * each response body in ProgressResponseBody. newBuilder shares the original's connection pool
     * and dispatcher, and the original client is left unchanged.
     */
    public static OkHttpClient addProgressInterceptor(OkHttpClient client, final ProgressListener
            progressListener) {
        //        拦截器
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                //拦截
                Response originalResponse = chain.proceed(chain.request());
                //包装响应体并返回
                Response.Builder responseBuilder = originalResponse.newBuilder();
                responseBuilder.body(new ProgressResponseBody(originalResponse.body(),
                        progressListener));
                return responseBuilder.build();
            }
        };
        OkHttpClient.Builder builder = client.newBuilder();
        builder.addInterceptor(interceptor);
        return builder.build();
    }

    /**
     * Adds one header per map entry, and none for a null map; returns the same builder so calls
     * can be chained.
     */
    public static Request.Builder addHeaders(Request.Builder builder, Map<String, String>
            headerMap) {
        if (headerMap != null) {
            Set<String> keySet = headerMap.keySet();
            for (String key : keySet) {
                builder.addHeader(key, headerMap.get(key));
            }
        }
        return builder;
    }
}
