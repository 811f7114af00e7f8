/*
 * Turns a stream of raw entries into parsed responses by mapping each one through
 * CacheResultMapper, which reads the client, the target response and the request info held here.
 */
package app.network.request;

import net.jalvovia.response.BaseResponse;

import rx.Observable;

public class CacheTransformer implements Observable.Transformer<CacheEntry, BaseResponse> {
    public final HttpClient client;
    public final BaseResponse response;
    public final RequestInfo requestInfo;

    public CacheTransformer(HttpClient client, BaseResponse baseResponse, RequestInfo requestInfo) {
        this.client = client;
        this.response = baseResponse;
        this.requestInfo = requestInfo;
    }

    @Override
    public Observable<BaseResponse> call(Observable<CacheEntry> observable) {
        return observable.map(new CacheResultMapper(this));
    }
}
