/*
 * Sends GET and POST requests and file PUT uploads asynchronously through one OkHttp client,
 * picked on each call as the one given to init or else NetworkConfig's shared client. GET and POST
 * share send(), which turns a reply into one callback: onSuccess with the parsed entity, or
 * onFailure with a status or a negative code. Uploads report to a ProgressListener instead:
 * onStart before enqueuing, progress while the body is written, then onFinished or onFailure.
 */
package com.wellara.core.network;

import com.wellara.core.network.http.ProgressListener;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import app.network.request.NetworkConfig;
import app.network.request.RequestBodyFactory;
import net.jalvovia.progress.ProgressRequestBodyFactory;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Callback-style HTTP on the app's OkHttp client. A reply is parsed into the BaseResponse's entity;
 * callbacks run on OkHttp's threads. Failure codes: the HTTP status, or ERROR_NETWORK when no
 * reply came, or ERROR_PARSE when a reply could not be read.
 */
public final class IKNetworkManager {
    /**
     * Negative, so it cannot be mistaken for an HTTP status passed through the same onFailure.
     */
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_PARSE = -2;

    public enum REQ_TYPE {
        GET, POST, PUT
    }

    public enum BUILD_TYPE {
        BYTE, TEXT
    }

    public interface NetworkCallback<T> {
        void onSuccess(T t);

        void onFailure(int errorCode);
    }

    private static final IKNetworkManager instance = new IKNetworkManager();

    /**
     * Volatile so a client set by init on one thread is seen by calls on others; null means the
     * shared client is used.
     */
    private volatile OkHttpClient client;

    public static IKNetworkManager getInstance() {
        return instance;
    }

    /**
     * Sends through client; without one, through the app's shared client.
     */
    public void init(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Reads the field once into a local so a concurrent init cannot change it between the null
     * check and the return.
     */
    private OkHttpClient client() {
        OkHttpClient given = client;
        return given != null ? given : NetworkConfig.getClient();
    }

    public <T> void getAsyncHttp(BaseRequest request, BaseResponse<T> response, NetworkCallback<T> callback) {
        send(new Request.Builder().url(request.reqUrl).get().build(), response, callback);
    }

    public <T> void postAsyncHttp(BaseRequest request, BaseResponse<T> response, NetworkCallback<T> callback) {
        // The body is chosen by buildType: BYTE hands extInfo to the byte factory, and anything
        // else sends reqBody as text.
        RequestBody body = request.buildType == BUILD_TYPE.BYTE
                ? RequestBodyFactory.createByteBody(request.extInfo)
                : RequestBodyFactory.createTextBody(request.reqBody);
        send(new Request.Builder().url(request.reqUrl).post(body).build(), response, callback);
    }

    private <T> void send(Request request, final BaseResponse<T> response, final NetworkCallback<T> callback) {
        // enqueue returns at once, so send never blocks the caller.
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The IOException is dropped; only ERROR_NETWORK reaches the caller, for example
                // on a timeout or a refused connection.
                callback.onFailure(ERROR_NETWORK);
            }

            @Override
            public void onResponse(Call call, Response reply) throws IOException {
                // try-with-resources closes the reply on every branch, releasing its connection
                // even when parsing fails or a callback throws.
                try (Response closed = reply) {
                    if (!reply.isSuccessful()) {
                        callback.onFailure(reply.code());
                    } else if (response.parserBody(reply.body().string())) {
                        callback.onSuccess(response.getResultEntity());
                    } else {
                        callback.onFailure(ERROR_PARSE);
                    }
                }
            }
        });
    }

    /**
     * Sends the request's file with headers, telling listener how far it got.
     */
    public void putAsyncHttp(UploadRequest request, Map<String, String> headers, final ProgressListener listener) {
        final File file = new File(request.filePath);
        // Wraps the file body so progress is seen as OkHttp writes the bytes; a null contentType
        // sends the file with no media type.
        RequestBody body = ProgressRequestBodyFactory.create(
                RequestBody.create(request.contentType == null ? null : MediaType.parse(request.contentType), file),
                new app.network.request.ProgressListener() {
                    @Override
                    public void onProgress(long currentBytes, long totalBytes, float progress, long speedPerSecond) {
                        // Reported as one block (singleBlock true, blockIndex 0); the fraction and
                        // speed are dropped, so callers compute progress from the two byte counts,
                        // e.g. 512 of 2048 is 25%.
                        listener.onProgress(currentBytes, totalBytes, true, 0);
                    }

                    // Write errors end the call, so they reach the caller through the enqueue
                    // callback's onFailure, not here.
                    @Override
                    public void onError(Call request, Throwable error) {
                    }
                });
        Request.Builder builder = new Request.Builder().url(request.reqUrl).put(body);
        if (headers != null) {
            // header() replaces any earlier value of the same name, so each map key sets exactly
            // one header.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        // Called before enqueue, so onStart comes before any progress or result callback.
        listener.onStart();
        client().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Passes the exception's message, which may be null.
                listener.onFailure(ERROR_NETWORK, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response reply) {
                try (Response closed = reply) {
                    if (reply.isSuccessful()) {
                        listener.onFinished();
                    } else {
                        // A non-2xx status is reported with its reason phrase; the body is not
                        // read.
                        listener.onFailure(reply.code(), reply.message());
                    }
                }
            }
        });
    }
}
