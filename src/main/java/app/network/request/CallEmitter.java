/*
 * Bridges one OkHttp call into an RxJava emitter. Each invocation enqueues a fresh copy of the
 * call and emits one CacheEntry and then completes, unless a socket timeout ends the stream with
 * an error. The entry passes through CacheInterceptorChain first.
 */
package app.network.request;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import rx.Emitter;
import rx.functions.Action1;
import rx.functions.Cancellable;

public class CallEmitter implements Action1<Emitter<CacheEntry>> {
    public Call okCall;
    public OkHttpClient client;

    public CallEmitter(OkHttpClient client, Call okCall) {
        this.client = client;
        this.okCall = okCall;
    }

    public static Call getCall(CallEmitter callEmitter) {
        return callEmitter.okCall;
    }

    @Override
    public void call(final Emitter<CacheEntry> emitter) {
        /**
         * 准备好网络回调
         */
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only a socket timeout ends the stream with an error. Any other failure becomes
                // an entry with an empty body, success false and the exception message, which the
                // mapper turns into a failed response.
                if (e instanceof SocketTimeoutException) {
                    emitter.onError(e);
                } else {//非超时异常不走 onError 回调
                    CacheEntry item = new CacheEntry("", null);
                    item.setError(e.getMessage());
                    emitter.onNext(CacheInterceptorChain.applyInterceptors(item));
                    emitter.onCompleted();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String resultJson;
                try {
                    // The body text is taken as is for any HTTP status, so an error status still
                    // yields a successful entry.
                    resultJson = response.body().string();
                } catch (IOException e) {
                    // A body that breaks off mid-read fails as the call itself would.
                    onFailure(call, e);
                    return;
                }
                Headers headers = response.headers();
                CacheEntry item = new CacheEntry(resultJson, headers);
                emitter.onNext(CacheInterceptorChain.applyInterceptors(item));
                emitter.onCompleted();
                response.body().close();
            }
        };

        emitter.setCancellation(new Cancellable() {
            @Override
            public void cancel() throws Exception {
                // Reads the field at cancel time, so cancelling reaches the call created below and
                // not the one passed in.
                getCall(CallEmitter.this).cancel();
            }
        });
        // An OkHttp Call can be enqueued only once, so each subscription builds a new call from
        // the same request.
        okCall = client.newCall(okCall.request());
        //执行网络请求
        okCall.enqueue(callback);
    }
}
