package com.obronix.common.network.api;

import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;

import app.network.request2.HttpClient;
import lib.common.base.network.http.ProgressListener;
import app.network.request2.ResponseCallback;
import lib.common.base.network.http.model.BaseResponse;
import nvwa.context.AppContext;

import q.c;
import q.j_2;
import q.k.b.a;

/**
 * Every request goes through HttpClient with the global AppContext. postJson and the post variants
 * after it first pick the request type on a new NvwaURLBuilder.
 */
public class HttpWorkerWrapper {
    /**
     * Get方法
     */
    public static <T extends BaseResponse> c<T> get(IParamEntity params, final T rsp, ResponseCallback<T> callback, byte flag) {
        return HttpClient.create(AppContext.getContext()).getWith(params, rsp, callback, flag);
    }

    /**
     * Post方法
     */
    public static <T extends BaseResponse> c<T> post(IParamEntity params, final T rsp, ResponseCallback<T> callback, byte flag) {
        return HttpClient.create(AppContext.getContext()).postWith(params, rsp, callback, flag);
    }

    /**
     * 只支持标准的返回类型 {@link RspInkeDefault}
     */
    public static <E> c<RspInkeDefault<E>> get(IParamEntity params, final RspInkeDefault<E> rsp, ResponseCallback<RspInkeDefault<E>> callback, byte flag) {
        return HttpClient.create(AppContext.getContext()).getWith(params, rsp, callback, flag);
    }

    /**
     * 只支持标准的返回类型 {@link RspInkeDefault}
     */
    public static <E> c<RspInkeDefault<E>> postJson(IParamEntity params, final RspInkeDefault<E> rsp, ResponseCallback<RspInkeDefault<E>> callback, byte flag) {
        NvwaURLBuilder builder = new NvwaURLBuilder();
        // Request type 1 is the JSON body variant. Each sibling method uses its own type: 2 form
        // data, 3 stream, 4 bytes, 5 array, 6 JSON string, 7 empty body.
        builder.setRequestType((byte) 1);
        // The builder must be attached to params before postWith reads it, otherwise the default
        // type 0 from the constructor applies.
        params.builder(builder);
        return HttpClient.create(AppContext.getContext()).postWith(params, rsp, callback, flag);
    }

    /**
     * @return T 请自己写一个继承BaseResponse的mode
     */
    public static <T extends BaseResponse> c<T> post(IParamEntity params, final T rsp, ResponseCallback<T> callback) {
        // This overload behaves like post with flag 0.
        return HttpClient.create(AppContext.getContext()).postWith(params, rsp, callback, (byte) 0);
    }

    /**
     * 带进度回调的Post方法
     */
    public static <T extends BaseResponse> c<T> post(IParamEntity params, final T rsp, ResponseCallback<T> callback, ProgressListener mTaskListener) {
        return HttpClient.create(AppContext.getContext()).postWithProgress(params, rsp, callback, mTaskListener);
    }

    /**
     * 文件下载
     */

    public o.e_2 downLoad(String downLoadUrl, final String filePath, ProgressListener downListener) {
      return   HttpClient.create(AppContext.getContext()).downloadCall(downLoadUrl, filePath, downListener);
    }


    /**
     * 带进度回调的上传方法
     */
    public static <T extends BaseResponse> c<T> put(IParamEntity params, final T rsp, ResponseCallback<T> callback, ProgressListener mTaskListener) {
        return HttpClient.create(AppContext.getContext()).getWithProgress(params, rsp, callback, mTaskListener);
    }

    /**
     * 只支持标准的返回类型 {@link RspInkeDefault}
     */
    public static <E> c<RspInkeDefault<E>> postFormData(IParamEntity params, final RspInkeDefault<E> rsp, ResponseCallback<RspInkeDefault<E>> callback, byte flag) {
        NvwaURLBuilder builder = new NvwaURLBuilder();
        builder.setRequestType((byte) 2);
        params.builder(builder);
        return HttpClient.create(AppContext.getContext()).postWith(params, rsp, callback, flag);
    }

    /**
     * 只支持标准的返回类型 {@link RspInkeDefault}
     */
    public static <E> c<RspInkeDefault<E>> postByte(IParamEntity params, final RspInkeDefault<E> rsp, ResponseCallback<RspInkeDefault<E>> callback, byte flag) {
        NvwaURLBuilder builder = new NvwaURLBuilder();
        builder.setRequestType((byte) 4);
        params.builder(builder);
        return HttpClient.create(AppContext.getContext()).postWith(params, rsp, callback, flag);
    }

    /**
     * 只支持标准的返回类型 {@link RspInkeDefault}
     */
    public static <E> c<RspInkeDefault<E>> postStream(IParamEntity params, final RspInkeDefault<E> rsp, ResponseCallback<RspInkeDefault<E>> callback, byte flag) {
        NvwaURLBuilder builder = new NvwaURLBuilder();
        builder.setRequestType((byte) 3);
        params.builder(builder);
        return HttpClient.create(AppContext.getContext()).postWith(params, rsp, callback, flag);
    }

    /**
     * 只支持标准的返回类型 {@link RspInkeDefault}
     */
    public static <E> c<RspInkeDefault<E>> postArray(IParamEntity params, final RspInkeDefault<E> rsp, ResponseCallback<RspInkeDefault<E>> callback, byte flag) {
        NvwaURLBuilder builder = new NvwaURLBuilder();
        builder.setRequestType((byte) 5);
        params.builder(builder);
        return HttpClient.create(AppContext.getContext()).postWith(params, rsp, callback, flag);
    }

    /**
     * 只支持标准的返回类型 {@link RspInkeDefault}
     */
    public static <E> c<RspInkeDefault<E>> postEmptyBody(IParamEntity params, final RspInkeDefault<E> rsp, ResponseCallback<RspInkeDefault<E>> callback, byte flag) {
        NvwaURLBuilder builder = new NvwaURLBuilder();
        builder.setRequestType((byte) 7);
        params.builder(builder);
        return HttpClient.create(AppContext.getContext()).postWith(params, rsp, callback, flag);
    }

    /**
     * 只支持标准的返回类型 {@link RspInkeDefault}
     */
    public static <E> c<RspInkeDefault<E>> postJsonString(IParamEntity params, final RspInkeDefault<E> rsp, ResponseCallback<RspInkeDefault<E>> callback, byte flag) {
        NvwaURLBuilder builder = new NvwaURLBuilder();
        builder.setRequestType((byte) 6);
        params.builder(builder);
        return HttpClient.create(AppContext.getContext()).postWith(params, rsp, callback, flag);
    }

    public static <T> j_2 asynchronousDoObservable(c<T> obj, DefaultSubscriber<T> subscriber) {
        // The call subscribes on the scheduler from q.r.a.d() and delivers on the one from a.b().
        // The returned handle can be used to unsubscribe.
        return obj.b(q.r.a.d()).a(a.b()).a(subscriber);
    }
}
