/*
 * Turns an annotated request, or a plain request path, into a url, parameters and headers. Each
 * parse overload fills the fields, merges in the subclass's common parameters or headers, and sets
 * parseSuccess only when it ends up with a non-empty url. parseAfter runs only in that case, after
 * everything else is filled. Both maps and headerMap are only added to, never cleared, so parsing
 * the same instance twice keeps the earlier entries.
 */
package app.network.request;

import android.text.TextUtils;

import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.http.param.ParamEntityInternal;
import com.quavatro.ingkee.network.http.priority.Priority;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.common.core.network.secret.SecretInfo;
import net.jalvovia.retry.DefaultRetryPolicy;
import net.jalvovia.retry.RetryPolicy;

/**
 * A request described by its entity's options and fields. Subclasses say where the url of a key
 * comes from and which common parameters and headers every request carries.
 */
public abstract class BaseRequestInfo implements RequestInfo {
    /**
     * Empty until parse fills it; a url still empty after parse makes parseSuccess false.
     */
    public String url = "";
    public Priority priority = Priority.NORMAL;
    public long cacheTimeout;
    public boolean isRetry;
    public boolean parseSuccess;
    public Map<String, Object> commonParamsMap = new HashMap<>();
    public Map<String, Object> paramsMap = new HashMap<>();
    public LinkedHashMap<String, String> headerMap = new LinkedHashMap<>();

    public abstract LinkedHashMap<String, String> getAtomHeaderMap(String url);

    public abstract Map<String, String> getAtomParamsMap();

    /** The url stored under key. */
    public abstract String parseUrlInterceptor(String key);

    /** Runs once the url and both parameter maps are filled. */
    public abstract void parseAfter();

    /** Puts the value of each field into paramsMap. */
    public void parseParams(Map<String, Field> allFieldMap, IParamEntity paramsEntity, Map<String, Object> paramsMap) {
        try {
            for (Map.Entry<String, Field> entry : allFieldMap.entrySet()) {
                // Fields are read reflectively, so they must be accessible. An access failure is
                // rethrown as IllegalArgumentException.
                paramsMap.put(entry.getKey(), entry.getValue().get(paramsEntity));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void parse(RequestOptions options, Map<String, Field> paramsInfo, IParamEntity data) {
        url = options.url();
        // An explicit url wins. The key lookup runs only when the url is empty and a key is given.
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(options.urlKey())) {
            url = parseUrlInterceptor(options.urlKey());
        }
        priority = options.priority();
        cacheTimeout = options.cacheTimeout();
        isRetry = options.isRetry();
        parseParams(paramsInfo, data, paramsMap);
        // Validation runs after the parameters are filled, so it sees the entity's actual values.
        ParamValidator.validate(url, paramsInfo, paramsMap);
        Map<String, String> atomParams = getAtomParamsMap();
        // The subclass may return null to add no common parameters; these never go into paramsMap.
        if (atomParams != null) {
            commonParamsMap.putAll(atomParams);
        }
        // Only a ParamEntity carries its own headers; other entity types add just the common ones.
        fillHeaders(data instanceof ParamEntity ? ((ParamEntity) data).headerMap : null);
        parseSuccess = !TextUtils.isEmpty(url);
        if (parseSuccess) {
            parseAfter();
        }
    }

    /** The path's url, or the url urls holds under it. */
    @Override
    public void parse(ParamEntityInternal.RequestPath path, Map<String, String> urls) {
        // The path's url doubles as a lookup key. If urls is null, or has no such key, the path's
        // own url is used as it is.
        url = urls != null && urls.containsKey(path.url) ? urls.get(path.url) : path.url;
        priority = path.priority != null ? path.priority : Priority.NORMAL;
        // A path that is not cacheable gets 0 whatever its expireTime says.
        cacheTimeout = path.cacheable ? path.expireTime : 0;
        // This overload adds no entity headers and no parameters, only the common headers.
        fillHeaders(null);
        parseSuccess = !TextUtils.isEmpty(url);
        if (parseSuccess) {
            parseAfter();
        }
    }

    @SuppressWarnings("unchecked")
    private void fillHeaders(Map entityHeaders) {
        // Common headers go in first, so an entity header with the same name overrides them;
        // LinkedHashMap keeps the insertion order.
        Map<String, String> atomHeaders = getAtomHeaderMap(url);
        if (atomHeaders != null) {
            headerMap.putAll(atomHeaders);
        }
        if (entityHeaders != null) {
            headerMap.putAll(entityHeaders);
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public long getCacheTimeout() {
        return cacheTimeout;
    }

    @Override
    public boolean isParseSuccess() {
        return parseSuccess;
    }

    @Override
    public LinkedHashMap<String, String> getHeaderMap() {
        return headerMap;
    }

    @Override
    public Map<String, Object> getParams() {
        return paramsMap;
    }

    @Override
    public Map<String, Object> getCommonParams() {
        return commonParamsMap;
    }

    /** No request is encrypted. */
    @Override
    public SecretInfo<String, String, String> getSecretInfo() {
        return null;
    }

    @Override
    public RetryPolicy getRetryStrategy() {
        // A new policy object is created on every call.
        return new DefaultRetryPolicy();
    }

    @Override
    public boolean isReTry() {
        return isRetry;
    }
}
