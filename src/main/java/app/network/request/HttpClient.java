/*
 * Builds and runs app HTTP requests as RxJava streams. An entry method records the send mode (0
 * GET, 1 POST, 2 PUT), and executeRequest copies it, along with the request mode and the progress
 * listener, into a client used only for that request. On subscription the parameter entity is
 * parsed into RequestInfo on the io scheduler. selectSource then picks the network, the cache or
 * both, CacheTransformer parses each entry into the caller's response object, and errors become a
 * failed response. Results go to the static listener and then, on the main thread, to the optional
 * ResponseCallback.
 */
package app.network.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.common.Joiner;
import app.json.JsonUtil;
import app.sdk.core.network.cache.CacheStore;
import net.jalvovia.response.BaseResponse;
import net.jalvovia.progress.ProgressRequestBodyFactory;
import app.sdk.core.network.request.RequestInfoParser;

import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class HttpClient {
    public final String logTag = HttpClient.class.getSimpleName();

    /**
     * Returns a new client on every call; no instance is kept.
     */
    public static synchronized HttpClient getInstanceOrCreate(Context context) {
        return new HttpClient(context);
    }

    /**
     * The context is not stored, so a client can be built with null, as executeRequest does.
     */
    public HttpClient(Context context) {
    }

    /**
     * sendMode picks the HTTP method in buildRequestObservable (0 GET, 1 POST, 2 PUT; anything
     * else throws). requestMode picks the source in selectSource. Both are set before
     * executeRequest copies them.
     */
    public byte sendMode;
    public byte requestMode;

    /**
     * Process-wide observer that receives every response emitted by executeRequest, successful or
     * failed, before the main-thread callback; null means none.
     */
    public static ResultListener listener;

    public static ResultListener getListener() {
        return listener;
    }

    public interface ResultListener {
        void onResult(BaseResponse response);
    }

    /**
     * Set by executeRequest. When it is non-null, POST and PUT bodies are wrapped to report upload
     * progress, and the error fallback reports failures to it.
     */
    public ProgressListener progressListener;


    /**
     * @param entity        请求参数
     * @param respData      响应实力
     * @param responseCback 响应结果回调
     * @return observable
     * @deprecated dont use this method
     */
    @Deprecated
    public <T extends BaseResponse> Observable<T> postWith(IParamEntity entity,
                                                            T respData,
                                                            ResponseCallback<T> responseCback,
                                                            byte requestMode) {
        sendMode = 1;
        return executeRequest(entity, respData, responseCback, null, requestMode);
    }

    public <T extends BaseResponse> Observable<T> postWithProgress(IParamEntity entity,
                                                                    T respData,
                                                                    ResponseCallback<T> responseCback,
                                                                    ProgressListener progressListener) {
        // sendMode 2 makes buildRequestObservable send a PUT to the URL passed through
        // urlEncryption. Request mode 0 means network only, with no cache write.
        sendMode = 2;
        return executeRequest(entity, respData, responseCback, progressListener, (byte) 0);
    }

    public <E> Observable<RspInkeDefault<E>> postDefault(IParamEntity entity,
                                                         RspInkeDefault<E> reps,
                                                         ResponseCallback<RspInkeDefault<E>> responseCallback,
                                                         byte mode) {
        sendMode = 1;
        return executeRequest(entity, reps, responseCallback, null, mode);

    }


    public <E> Observable<RspInkeDefault<E>> getDefault(IParamEntity entity,
                                                        RspInkeDefault<E> reps,
                                                        ResponseCallback<RspInkeDefault<E>> responseCallback,
                                                        byte mode) {
        sendMode = 0;
        return executeRequest(entity, reps, responseCallback, null, mode);
    }


    /**
     * @param entity        请求参数
     * @param respData      响应实力
     * @param responseCback 响应结果回调
     * @param <T>
     * @return observable
     * @deprecated dont use this method
     */
    @Deprecated
    public <T extends BaseResponse> Observable<T> getWith(IParamEntity entity,
                                                           T respData,
                                                           ResponseCallback<T> responseCback,
                                                           byte mode) {
        sendMode = 0;
        return executeRequest(entity, respData, responseCback, null, mode);
    }

    /**
     * @param entity         请求参数
     * @param respData       响应实例
     */
    public <T extends BaseResponse> Observable<T> getWithProgress(IParamEntity entity,
                                                                   T respData,
                                                                   ResponseCallback<T> responseCallback,
                                                                   ProgressListener progressListener) {
        // Request mode 0 means network only. The GET branch builds no body, so here the listener
        // is reached only through the error fallback.
        sendMode = 0;
        return executeRequest(entity, respData, responseCallback, progressListener, (byte) 0);
    }


    /**
     * 第一步 generate {@link RequestInfo}
     */
    public <T extends BaseResponse> Observable<T> executeRequest(IParamEntity entity,
                                                                  final T respData,
                                                                  final ResponseCallback<T> responseCallback,
                                                                  ProgressListener progressListener,
                                                                  byte requestMode) {
        this.requestMode = requestMode;
        this.progressListener = progressListener;
        // The deferred steps read the modes and listener from a client of this request's own, so a
        // later request on this client cannot change them.
        final HttpClient client = new HttpClient(null);
        client.sendMode = sendMode;
        client.requestMode = requestMode;
        client.progressListener = progressListener;
        respData.setParamEntity(entity);

        // Nothing runs until subscription. The entity is parsed on the io scheduler, and if
        // parsing fails the filter drops it, so the stream completes with no item and neither the
        // listener nor the callback is called.
        Observable<T> observable = Observable.just(entity)
                .observeOn(Schedulers.io())
                .map(new Func1<IParamEntity, RequestInfo>() {
                    @Override
                    public RequestInfo call(IParamEntity iParamEntity) {
                        return RequestInfoParser.parse(iParamEntity);
                    }
                })
                .filter(new Func1<RequestInfo, Boolean>() {
                    @Override
                    public Boolean call(RequestInfo requestInfo) {
                        return requestInfo.isParseSuccess();
                    }
                })
                .flatMap(new Func1<RequestInfo, Observable<T>>() {
                    @Override
                    public Observable<T> call(RequestInfo requestInfo) {
                        // Uses the per-request client, so its own request mode and send mode
                        // decide the source and the method.
                        return selectSourceFor(client, requestInfo, respData);
                    }
                })
                .onErrorReturn(new ErrorFallbackFunc<T>() {
                    @Override
                    public T fallback(Throwable e) {
                        // Any error from parsing, building or sending becomes a failed respData
                        // instead of an onError. It gets code -1 and a message built by joining
                        // the exception class name and its message.
                        respData.errorMessage = e.getMessage();
                        respData.setErrorCode(-1);
                        respData.setErrorMessage(Joiner.on("")
                                .useForNull("NULL").join(e.getClass().getName(), e.getMessage()));
                        respData.setSuccess(false);
                        // The progress listener also hears the error, with a null call because no
                        // Call is at hand here.
                        if (getProgressListener(client) != null) {
                            getProgressListener(client).onError(null, e);
                        }
                        return respData;
                    }
                });
        // Runs before the switch to the main thread, on whichever thread emitted the result.
        observable = observable.doOnNext(new Action1<T>() {
            @Override
            public void call(T t) {
                if (getListener() != null) {
                    getListener().onResult(t);
                }
            }
        });
        // The callback always runs on the Android main thread. A failed response goes to onError
        // with its code and errorMessage field, whether it came from the cache or not.
        observable = observable.observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<T>() {
                    @Override
                    public void call(T baseResponse) {
                        if (responseCallback != null) {
                            if (baseResponse.isSuccess()) {
                                responseCallback.onSuccess(baseResponse);
                            } else {
                                if (baseResponse.isCache()) {
                                    responseCallback.onError(baseResponse.getErrorCode(),
                                            baseResponse.errorMessage);
                                } else {
                                    responseCallback.onError(baseResponse.getErrorCode(),
                                            baseResponse.errorMessage);
                                }
                            }
                        }
                    }
                });


        return observable;

    }


    /**
     * These static helpers let the anonymous classes and CacheResultMapper act on a given client,
     * here the per-request copy, and not on this.
     */
    public static ProgressListener getProgressListener(HttpClient instance) {
        return instance.progressListener;
    }

    public static byte getRequestMode(HttpClient instance) {
        return instance.requestMode;
    }

    public static Observable selectSourceFor(HttpClient instance, RequestInfo requestInfo,
                                             BaseResponse baseResponse) {
        return instance.selectSource(requestInfo, baseResponse);
    }

    public static void saveCacheFor(HttpClient instance, BaseResponse response, RequestInfo requestInfo,
                                    String resultJson) {
        instance.saveCache(response, requestInfo, resultJson);
    }

    public static CacheEntry loadCacheFor(HttpClient instance, String cacheKey) {
        return instance.loadCache(cacheKey);
    }

    /**
     * Chooses where results come from by requestMode. Every response it emits is the one
     * baseResponse object passed in.
     */
    @SuppressWarnings("unchecked")
    public final <T extends BaseResponse> Observable<T> selectSource(final RequestInfo requestInfo,
                                                                      T baseResponse) {
        Observable<T> returnObservable = null;
        // Mode 1 subscribes to the cache and the network together and emits each as it arrives. A
        // stored result can reach the caller before the network one, and both are parsed into the
        // same object.
        if (1 == requestMode) {
            returnObservable = Observable.merge(
                    readCache(requestInfo)
                    , buildRequestObservable(requestInfo)).compose(cacheTransformer(baseResponse, requestInfo));
        } else if (2 == requestMode) {
            Observable<CacheEntry> cache = readCache(requestInfo);
            Observable<CacheEntry> request = buildRequestObservable(requestInfo);
            // Mode 2 tries the network first. The cache is read only when the network response is
            // neither a success nor marked as cache, and first stops there once a response passes.
            // If none passes, first signals an error that the fallback turns into a failed
            // response. A timeout ends the stream as an error before the cache is tried.
            returnObservable = Observable.concat(request, cache)
                    .compose(cacheTransformer(baseResponse, requestInfo))
                    .first(baseResponse1 -> baseResponse1.isSuccess() || baseResponse1.isCache());
        } else if (3 == requestMode) {
            Observable<CacheEntry> cache = readCache(requestInfo);
            Observable<CacheEntry> request = buildRequestObservable(requestInfo);
            // Mode 3 reads the cache first and stops if its entry is fresh; otherwise it falls
            // through to the network, whose entry faces the same test. Example: stored at 1000 ms,
            // now 6000 ms and timeout 10000 ms give an age of 5000, under the limit, so the cache
            // is used and no call is made. A network entry has an age near 0, so it passes only
            // with a non-empty body and a positive timeout; otherwise the stream completes with no
            // item.
            returnObservable = Observable.concat(cache, request)
                    .takeFirst(cacheEntry -> {
                        if (cacheEntry != null && !TextUtils.isEmpty(cacheEntry.resultJson)) {
                            long now = System.currentTimeMillis();
                            long timeout = requestInfo.getCacheTimeout();
                            if (now - cacheEntry.timestamp < timeout) {
                                return true;
                            }
                        }
                        return false;
                    })
                    .compose(cacheTransformer(baseResponse, requestInfo));
        } else {
            // Any other mode, 0 included, uses the network only.
            returnObservable = buildRequestObservable(requestInfo)
                    .compose(cacheTransformer(baseResponse, requestInfo));
        }
        return returnObservable;
    }

    /**
     * 把缓存或网络结果解析到 baseResponse 中
     */
    @SuppressWarnings("unchecked")
    public final <T extends BaseResponse> Observable.Transformer<CacheEntry, T> cacheTransformer(T baseResponse,
                                                                                                 RequestInfo requestInfo) {
        // Double cast because CacheTransformer is declared for BaseResponse while callers need
        // their own subtype T; the emitted object is the same baseResponse passed in.
        return (Observable.Transformer<CacheEntry, T>) (Observable.Transformer) new CacheTransformer(this,
                baseResponse, requestInfo);
    }


    /**
     * Loading waits until subscription, and entries with no result text are filtered out. A
     * missing cache therefore yields an empty stream, not an item.
     */
    public final Observable<CacheEntry> readCache(final RequestInfo requestInfo) {
        return Observable.fromCallable(new Callable<CacheEntry>() {
            @Override
            public CacheEntry call() throws Exception {

                String cacheKey = requestInfo.getCacheKey();
                return loadCacheFor(HttpClient.this, cacheKey);

            }
        }).filter(new Func1<CacheEntry, Boolean>() {
            @Override
            public Boolean call(CacheEntry cacheEntry) {
                return cacheEntry != null && !TextUtils.isEmpty(cacheEntry.resultJson);
            }
        });
    }

    public final CacheEntry loadCache(String cacheKey) {
        // CacheParser always returns an entry, so the flag is set directly; fromCache stops
        // CacheResultMapper from saving it back.
        CacheEntry cacheEntry = CacheParser.parseCache(CacheStore.load(cacheKey));
        cacheEntry.fromCache = true;
        return cacheEntry;
    }

    public final <T extends BaseResponse> void saveCache(T response, RequestInfo requestInfo, String
            resultJson) {
        // Nothing is stored for an empty body or a failed response. A store failure is logged and
        // swallowed, so it never fails the request.
        if (!TextUtils.isEmpty(resultJson)) {
            try {
                if (response.isSuccess()) {
                    CacheStore.save(requestInfo.getCacheKey(), resultJson);
                }
            } catch (Exception e) {

                Log.e(logTag, "saveCache: " + e.getMessage());
            }
        }
    }


    /**
     * 按 sendMode 和请求类型构造网络请求
     */
    public final <T extends BaseResponse> Observable<CacheEntry> buildRequestObservable
    (RequestInfo paramEntity) {
        // A GET puts both common and request parameters into the URL. A uid parameter is only
        // logged; the request still goes out.
        if (sendMode == 0) {//构造get请求
            String url = UrlBuilder.getInstance().buildUrl(paramEntity.getUrl(),
                    paramEntity.getCommonParams(),
                    paramEntity.getParams());
            //使用违规参数增加log统计点
            Map<String, Object> params = paramEntity.getParams();
            if (params.containsKey("uid")) {
                Log.e("InvalidReq", "Found invalid req : " + paramEntity.getUrl());
            }
            validateSecret(url, "", paramEntity);
            // Each branch hands the built request to RequestFactory and moves its emissions onto
            // the io scheduler.
            return RequestFactory.getRequest(url,
                    paramEntity.getHeaderMap(),
                    paramEntity.isReTry(),
                    paramEntity.getRetryStrategy(), paramEntity.getPriority())
                    .observeOn(Schedulers.io());

        } else {//构造post请求
            RequestBody body = null;
            final String postHttpArgs;
            Map<String, Object> paramsMap = paramEntity.getParams();
            // reqType chooses the body: 0 text, 1 JSON, 2 multipart, 3 file, 4 raw bytes, 5 JSON
            // array, 6 string, and 7 an empty body with no content type. Any other value leaves
            // body null. Only types 0 and 1 fill postHttpArgs, with the parameters as JSON, or an
            // empty string when there are none.
            if (1 == paramEntity.getReqType()) {
                body = RequestBodyFactory.createJsonBody(paramEntity.getParams());
                postHttpArgs = paramsMap != null && paramsMap.size() > 0 ? JsonUtil.toJson(paramsMap) : "";
            } else if (paramEntity.getReqType() == 0) {
                body = RequestBodyFactory.createTextBody(paramEntity.getParams());
                postHttpArgs = paramsMap != null && paramsMap.size() > 0 ? JsonUtil.toJson(paramsMap) : "";
            } else if (2 == paramEntity.getReqType()) {
                postHttpArgs = "";
                body = RequestBodyFactory.createMultipartBody(paramEntity.getParams());
            } else if (3 == paramEntity.getReqType()) {
                postHttpArgs = "";
                body = RequestBodyFactory.createFileBody(paramEntity.getParams());
            } else if (4 == paramEntity.getReqType()) {
                postHttpArgs = "";
                body = RequestBodyFactory.createByteBody(paramEntity.getParams());
            } else if (6 == paramEntity.getReqType()) {
                postHttpArgs = "";
                body = RequestBodyFactory.createStringBody(paramEntity.getParams());
            } else if (5 == paramEntity.getReqType()) {
                body = RequestBodyFactory.createJsonArrayBody(paramEntity.getParams());
                postHttpArgs = "";
            } else if (7 == paramEntity.getReqType()) {
                postHttpArgs = "";
                body = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return null;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {

                    }
                };
            } else {
                postHttpArgs = "";
            }
            // Wrapping comes after the body is chosen, so any body type can report upload
            // progress.
            if (progressListener != null) {
                body = ProgressRequestBodyFactory.create(body, progressListener);
            }
            if (1 == sendMode) {
                Log.d("HttpKit", "call: body" + body.toString());
                // A POST puts only the common parameters in the URL; the request parameters travel
                // in the body.
                String url = UrlBuilder.getInstance().buildUrl(paramEntity.getUrl(), paramEntity.getCommonParams());
                validateSecret(url, postHttpArgs, paramEntity);
                return RequestFactory.requestWithBody(url,
                        body,
                        paramEntity.getHeaderMap(),
                        paramEntity.isReTry(),
                        paramEntity.getRetryStrategy(), paramEntity.getPriority()).observeOn(Schedulers
                        .io());

            } else if (2 == sendMode) {
                Log.d(logTag, "call: body" + body.toString());
                // A PUT passes the built URL through the request info's urlEncryption and skips
                // validateSecret, which acts only for send modes 0 and 1.
                return RequestFactory.putRequest(paramEntity.urlEncryption(UrlBuilder.getInstance().buildUrl(paramEntity.getUrl(), paramEntity.getCommonParams())),
                        body,
                        paramEntity.getHeaderMap(),
                        paramEntity.isReTry(),
                        paramEntity.getRetryStrategy(), paramEntity.getPriority()).observeOn(Schedulers.io());
            } else {
                // Thrown while the request is built inside flatMap, so executeRequest turns it
                // into a failed response with code -1.
                throw new IllegalArgumentException("不能识别的请求类型");
            }
        }
    }

    /**
     * Starts the download at once and returns its Call so the caller can cancel it; progress and
     * errors go to listener.
     */
    public Call download(String url, String path, ProgressListener listener) {
        return RequestFactory.downloadCall(url, path, listener);
    }

    /**
     * Runs the secret info's check only for GET and POST, and only when both the secret info and
     * the header map are present.
     */
    public final void validateSecret(String url, String postHttpArgs, RequestInfo paramEntity) {
        if (0 == sendMode || 1 == sendMode) {
            if (paramEntity != null && paramEntity.getSecretInfo() != null
                    && paramEntity.getHeaderMap() != null) {
                paramEntity.getSecretInfo().check();
            }
        }
    }

}
