/*
 * Base for fluent request builders that hold a URL, parameters, headers and cache settings. R is
 * the concrete subclass, so each setter returns this cast to R and a chain keeps the subclass
 * type. A subclass must pass itself as R for that cast to hold.
 */
package net.jalvovia.request;

import android.text.TextUtils;

import com.quavatro.ingkee.network.cache.CacheMode;
import com.quavatro.ingkee.network.http.HttpHeaders;
import com.quavatro.ingkee.network.http.HttpParams;

import java.util.ArrayList;

import o.t_2;

public abstract class RequestBuilder<R extends RequestBuilder> {

    public HttpParams mHttpParams;
    public HttpHeaders mHttpHeaders;

    public String url;

    public String cacheKey;
    public CacheMode cacheMode;
    public long cacheTime;

    /**
     * Starts with empty params and headers and a cache time of -1. It then adds Accept-Language
     * and User-Agent from HttpHeaders when those values are non-empty.
     */
    public RequestBuilder(String url) {
        new ArrayList<>();
        mHttpParams = new HttpParams();
        mHttpHeaders = new HttpHeaders();
        cacheTime = -1L;

        this.url = url;
        t_2.d(url);

        String acceptLanguage = HttpHeaders.getAcceptLanguage();
        if (!TextUtils.isEmpty(acceptLanguage)) addHeader("Accept-Language", acceptLanguage);

        String userAgent = HttpHeaders.getUserAgent();
        if (!TextUtils.isEmpty(userAgent)) addHeader("User-Agent", userAgent);
    }

    @SuppressWarnings("unchecked")
    public R setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public HttpHeaders getHeaders() {
        return mHttpHeaders;
    }

    public HttpParams getParams() {
        return mHttpParams;
    }

    @SuppressWarnings("unchecked")
    public R setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R setCacheTime(long cacheTime) {
        // Any value at or below -1 becomes -1: -5 is stored as -1, while 0 is kept.
        if (cacheTime <= -1) cacheTime = -1L;
        this.cacheTime = cacheTime;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R addHeaders(HttpHeaders headers) {
        // Merges the given headers into the existing set, which already holds any added in the
        // constructor.
        this.mHttpHeaders.put(headers);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R addHeader(String key, String value) {
        mHttpHeaders.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R addParams(HttpParams params) {
        this.mHttpParams.put(params);
        return (R) this;
    }

    public String getUrl() {
        return url;
    }
}
