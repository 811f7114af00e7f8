/*
 * Static wrappers over the shared HttpClient: each call looks it up through getInstanceOrCreate
 * with AppContext's context and forwards its arguments to getWith, postWith, postWithProgress or
 * download. The post variants for JSON, form data, bytes, stream, array, empty body and JSON
 * string first hand a fresh NvwaURLBuilder with its own request-type byte to the params.
 * asynchronousDoObservable subscribes a returned Observable on the io scheduler with results on
 * the main thread.
 */
package com.obronix.common.network.api;

import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;

import app.network.request.HttpClient;
import app.network.request.ProgressListener;
import app.network.request.ResponseCallback;
import net.jalvovia.response.BaseResponse;
import nvwa.context.AppContext;

import okhttp3.Call;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HttpWorkerWrapper {
    /**
     * Get方法
     */
    public static <T extends BaseResponse> Observable<T> get(IParamEntity params, final T rsp, ResponseCallback<T> callback, byte flag) {
        // The flag byte is passed to HttpClient unchanged; this class does not read it.
        return HttpClient.getInstanceOrCreate(AppContext.getContext()).getWith(params, rsp, callback, flag);
    }

    /**
     * Post方法
     */
    public static <T extends BaseResponse> Observable<T> post(IParamEntity params, final T rsp, ResponseCallback<T> callback, byte flag) {
        // Same as get apart from calling postWith.
        return HttpClient.getInstanceOrCreate(AppContext.getContext()).postWith(params, rsp, callback, flag);
    }

    /**
     * 只支持标准的返回类型 {@link RspInkeDefault}
     */
    public static <E> Observable<RspInkeDefault<E>> get(IParamEntity params, final RspInkeDefault<E> rsp, ResponseCallback<RspInkeDefault<E>> callback, byte flag) {
        // Overload for the RspInkeDefault response type, forwarding exactly as the BaseResponse
        // get does.
        return HttpClient.getInstanceOrCreate(AppContext.getContext()).getWith(params, rsp, callback, flag);
    }

    /**
     * 只支持标准的返回类型 {@link RspInkeDefault}
     */
    public static <E> Observable<RspInkeDefault<E>> postJson(IParamEntity params, final RspInkeDefault<E> rsp, ResponseCallback<RspInkeDefault<E>> callback, byte flag) {
        // A new builder starts at request type 0 with the atom parameters, then is switched to 1
        // before params.builder receives it.
        NvwaURLBuilder builder = new NvwaURLBuilder();
        builder.setRequestType((byte) 1);
        params.builder(builder);
        // The builder is not passed to postWith; it reaches the request only through params.
        return HttpClient.getInstanceOrCreate(AppContext.getContext()).postWith(params, rsp, callback, flag);
    }

    /**
     * @return T 请自己写一个继承BaseResponse的mode
     */
    public static <T extends BaseResponse> Observable<T> post(IParamEntity params, final T rsp, ResponseCallback<T> callback) {
        // Same as the flagged post with the flag fixed at 0.
        return HttpClient.getInstanceOrCreate(AppContext.getContext()).postWith(params, rsp, callback, (byte) 0);
    }

    /**
     * 带进度回调的Post方法
     */
    public static <T extends BaseResponse> Observable<T> post(IParamEntity params, final T rsp, ResponseCallback<T> callback, ProgressListener mTaskListener) {
        // Uses postWithProgress, so progress goes to mTaskListener and no flag is passed.
        return HttpClient.getInstanceOrCreate(AppContext.getContext()).postWithProgress(params, rsp, callback, mTaskListener);
    }

    /**
     * 文件下载
     */

    public Call downLoad(String downLoadUrl, final String filePath, ProgressListener downListener) {
      // Instance method, unlike the rest of the class, so it needs a HttpWorkerWrapper object; it
      // returns the OkHttp Call for the download.
      return   HttpClient.getInstanceOrCreate(AppContext.getContext()).download(downLoadUrl, filePath, downListener);
    }


    /**
     * 带进度回调的上传方法
     */
    public static <T extends BaseResponse> Observable<T> put(IParamEntity params, final T rsp, ResponseCallback<T> callback, ProgressListener mTaskListener) {
        // Forwards to postWithProgress exactly as the progress post overload does, with the same
        // arguments.
        return HttpClient.getInstanceOrCreate(AppContext.getContext()).postWithProgress(params, rsp, callback, mTaskListener);
    }

    /**
     * 只支持标准的返回类型 {@link RspInkeDefault}
     */
    public static <E> Observable<RspInkeDefault<E>> postFormData(IParamEntity params, final RspInkeDefault<E> rsp, ResponseCallback<RspInkeDefault<E>> callback, byte flag) {
        NvwaURLBuilder builder = new NvwaURLBuilder();
        // Type 2; postStream uses 3, postByte 4, postArray 5, postJsonString 6 and postEmptyBody
        // 7, all otherwise identical to postJson.
        builder.setRequestType((byte) 2);
        params.builder(builder);
        return HttpClient.getInstanceOrCreate(AppContext.getContext()).postWith(params, rsp, callback, flag);
    }

    /**
     * 只支持标准的返回类型 {@link RspInkeDefault}
     */
    public static <E> Observable<RspInkeDefault<E>> postByte(IParamEntity params, final RspInkeDefault<E> rsp, ResponseCallback<RspInkeDefault<E>> callback, byte flag) {
        NvwaURLBuilder builder = new NvwaURLBuilder();
        builder.setRequestType((byte) 4);
        params.builder(builder);
        return HttpClient.getInstanceOrCreate(AppContext.getContext()).postWith(params, rsp, callback, flag);
    }

    /**
     * 只支持标准的返回类型 {@link RspInkeDefault}
     */
    public static <E> Observable<RspInkeDefault<E>> postStream(IParamEntity params, final RspInkeDefault<E> rsp, ResponseCallback<RspInkeDefault<E>> callback, byte flag) {
        NvwaURLBuilder builder = new NvwaURLBuilder();
        builder.setRequestType((byte) 3);
        params.builder(builder);
        return HttpClient.getInstanceOrCreate(AppContext.getContext()).postWith(params, rsp, callback, flag);
    }

    /**
     * 只支持标准的返回类型 {@link RspInkeDefault}
     */
    public static <E> Observable<RspInkeDefault<E>> postArray(IParamEntity params, final RspInkeDefault<E> rsp, ResponseCallback<RspInkeDefault<E>> callback, byte flag) {
        NvwaURLBuilder builder = new NvwaURLBuilder();
        builder.setRequestType((byte) 5);
        params.builder(builder);
        return HttpClient.getInstanceOrCreate(AppContext.getContext()).postWith(params, rsp, callback, flag);
    }

    /**
     * 只支持标准的返回类型 {@link RspInkeDefault}
     */
    public static <E> Observable<RspInkeDefault<E>> postEmptyBody(IParamEntity params, final RspInkeDefault<E> rsp, ResponseCallback<RspInkeDefault<E>> callback, byte flag) {
        NvwaURLBuilder builder = new NvwaURLBuilder();
        builder.setRequestType((byte) 7);
        params.builder(builder);
        return HttpClient.getInstanceOrCreate(AppContext.getContext()).postWith(params, rsp, callback, flag);
    }

    /**
     * 只支持标准的返回类型 {@link RspInkeDefault}
     */
    public static <E> Observable<RspInkeDefault<E>> postJsonString(IParamEntity params, final RspInkeDefault<E> rsp, ResponseCallback<RspInkeDefault<E>> callback, byte flag) {
        NvwaURLBuilder builder = new NvwaURLBuilder();
        builder.setRequestType((byte) 6);
        params.builder(builder);
        return HttpClient.getInstanceOrCreate(AppContext.getContext()).postWith(params, rsp, callback, flag);
    }

    public static <T> Subscription asynchronousDoObservable(Observable<T> obj, DefaultSubscriber<T> subscriber) {
        // The call subscribes on the io scheduler and delivers on the main thread.
        // The returned handle can be used to unsubscribe.
        return obj.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }
}
