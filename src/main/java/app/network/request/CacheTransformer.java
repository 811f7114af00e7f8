package app.network.request;

import net.jalvovia.response.BaseResponse2;

import rx.Observable;

public class CacheTransformer implements Observable.Transformer<CacheEntry, BaseResponse2> {
    public final HttpClient client;
    public final BaseResponse2 response;
    public final RequestInfo requestInfo;

    public CacheTransformer(HttpClient client, BaseResponse2 baseResponse, RequestInfo requestInfo) {
        this.client = client;
        this.response = baseResponse;
        this.requestInfo = requestInfo;
    }

    @Override
    public Observable<BaseResponse2> call(Observable<CacheEntry> observable) {
        return observable.map(new CacheResultMapper(this));
    }
}
