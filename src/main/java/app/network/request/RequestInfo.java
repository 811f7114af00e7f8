/*
 * Declares what a request object provides: URL, priority, caching, headers, parameters, secrets
 * and retry behaviour, plus two annotations describing requests. RequestOptions sits on a type and
 * Bind on fields; both keep RUNTIME retention, so they can be read through reflection while the
 * program runs.
 */
package app.network.request;

import net.jalvovia.retry.RetryPolicy;
import app.common.core.network.secret.SecretInfo;
import com.quavatro.ingkee.network.http.When;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.param.ParamEntityInternal;
import com.quavatro.ingkee.network.http.priority.Priority;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public interface RequestInfo {

    String getUrl();

    Priority getPriority();

    byte getReqType();

    String getCacheKey();

    long getCacheTimeout();

    boolean isParseSuccess();

    void parse(ParamEntityInternal.RequestPath path, Map<String, String> urls);

    void parse(RequestOptions options, Map<String, Field> paramsInfo, IParamEntity data);

    String urlEncryption(String url);

    LinkedHashMap<String, String> getHeaderMap();

    Map<String, Object> getParams();

    Map<String, String> getHttpsCommonParams();

    Map<String, Object> getCommonParams();

    SecretInfo<String, String, String> getSecretInfo();

    RetryPolicy getRetryStrategy();

    boolean isReTry();

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface Bind {
        /**
         * Defaults to an array holding one empty string, not to an empty array.
         */
        String[] bind() default {""};

        When when() default When.ALWAYS;
    }

    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    @interface RequestOptions {
        Class<? extends RequestInfo> builder() default CachedRequest.class;

        String url() default "";

        String urlKey() default "";

        Priority priority() default Priority.NORMAL;

        /**
         * 10 * 60 * 1000 is 600,000, which is ten minutes when read as milliseconds.
         */
        long cacheTimeout() default 10 * 60 * 1000;

        /**
         * Retry is off unless a request opts in.
         */
        boolean isRetry() default false;
    }

}
