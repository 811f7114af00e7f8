/*
 * Maps each entry onto the one response object held by the transformer. It copies either the
 * error, or the parsed body, headers and cache flag, and can write network results back to the
 * cache.
 */
package app.network.request;

import net.jalvovia.response.BaseResponse;

import rx.functions.Func1;

public class CacheResultMapper implements Func1<CacheEntry, BaseResponse> {
    public final CacheTransformer transformer;

    public CacheResultMapper(CacheTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public BaseResponse call(CacheEntry cacheEntry) {
        BaseResponse baseResponse = this.transformer.response;
        if (!cacheEntry.success) {
            baseResponse.isSuccess = false;
            baseResponse.errorMessage = cacheEntry.errorMessage;
        } else {
            baseResponse.setHeaders(cacheEntry.headers);
            baseResponse.parser(cacheEntry.resultJson);
            baseResponse.setCache(cacheEntry.fromCache);
            baseResponse.setHeaders(cacheEntry.headers);
        }
        // Saves only when all three hold: the entry came from the network, the parsed response is
        // a success, and the per-request client's request mode is not 0. A cached entry or a
        // failed parse never rewrites the store.
        if (!(cacheEntry.fromCache || !baseResponse.isSuccess() || HttpClient.getRequestMode(this.transformer.client) == 0)) {
            HttpClient.saveCacheFor(this.transformer.client, baseResponse, this.transformer.requestInfo, cacheEntry.resultJson);
        }
        return baseResponse;
    }
}
