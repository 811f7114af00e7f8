/*
 * Holds a request's headers, parameters and cache key in public fields set through chainable
 * setters, and derives the cache key once parsing finishes. parseAfter builds a URL from url,
 * commonParamsMap and paramsMap and hashes it with MD5, so a cacheKey set by hand before
 * parseAfter runs is overwritten.
 */
package app.network.request;

import app.util.Md5Util;

import java.util.LinkedHashMap;
import java.util.Map;

public class CachedRequest extends BaseRequestInfo {

    /**
     * Request type reported by getReqType; it stays 0 until setRequestType is called.
     */
    public byte mRequestType = 0;
    public String cacheKey;
    public LinkedHashMap<String, String> mAtomHeaderMap;
    public Map<String, String> mAtomParamsMap;
    public Map<String, String> mHttpsCommonParams;

    @Override
    public LinkedHashMap<String, String> getAtomHeaderMap(String mUrl) {
        return mAtomHeaderMap;
    }

    @Override
    public Map<String, String> getAtomParamsMap() {
        return mAtomParamsMap;
    }

    @Override
    public Map<String, String> getHttpsCommonParams() {
        return mHttpsCommonParams;
    }

    public void setHttpsCommonParams(Map<String, String> httpsCommonParams) {
        this.mHttpsCommonParams = httpsCommonParams;
    }

    @Override
    public void parseAfter() {
        parseCacheKey();
    }

    public void parseCacheKey() {
        cacheKey = parseCacheKey(url, commonParamsMap, paramsMap);
    }

    @Override
    public String parseUrlInterceptor(String url) {
        throw null;
    }

    /**
     * The same URL and parameter values in the same iteration order give the same key; the same
     * entries iterated in another order produce a different string and so a different key.
     */
    private String parseCacheKey(String url, Map... params) {
        url = UrlBuilder.getInstance().buildUrl(url, params);
        return Md5Util.md5OfString(url);
    }

    @Override
    public String urlEncryption(String url) {
        return url;
    }

    /**
     * Each setter returns this so calls can be chained after construction.
     */
    public CachedRequest setRequestType(byte requestType) {
        this.mRequestType = requestType;
        return this;
    }

    public CachedRequest setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public CachedRequest setAtomHeaderMap(LinkedHashMap<String, String> headerMap) {
        this.mAtomHeaderMap = headerMap;
        return this;
    }

    public CachedRequest setAtomParamsMap(Map<String, String> paramsMap) {
        this.mAtomParamsMap = paramsMap;
        return this;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    public byte getReqType() {
        return this.mRequestType;
    }
}
