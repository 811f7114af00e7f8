/*
 * Base for parsed server responses. It holds the error code and message, the headers, the
 * request's parameter entity, and flags for cache origin and success. Subclasses decide success
 * from JSON and parse the body. parseHeader turns the raw body into a JSONObject and sets
 * isSuccess by the subclass rule.
 */
package net.jalvovia.response;

import android.text.TextUtils;

import com.quavatro.ingkee.network.http.param.IParamEntity;

import okhttp3.Headers;

import org.json.JSONObject;

public abstract class BaseResponse implements Cloneable {
    public static final String TAG = BaseResponse.class.getSimpleName();
    /**
     * Starts at -1, and success at false, until a parse or a setter changes them.
     */
    public int errorCode = -1;
    public String errorMessage;
    public IParamEntity paramEntity;
    public Headers headers;
    public boolean isCache = false;
    public boolean isSuccess = false;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Headers getHeaders() {
        return headers;
    }

    public Object getParamEntity() {
        return paramEntity;
    }

    public boolean isCache() {
        return isCache;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public abstract boolean isSuccess(JSONObject sta);

    public abstract void parser(String body);

    public abstract boolean parserBody(String body, JSONObject result);

    /**
     * Parses the body as JSON and updates the success flag.
     * A body that is not valid JSON counts as a success with error code 0.
     *
     * @param body response body
     * @return the parsed object, or an empty one
     */
    public JSONObject parseHeader(String body) {
        JSONObject result = null;
        if (!TextUtils.isEmpty(body)) {
            // The catch also covers exceptions thrown by a subclass's isSuccess, which likewise
            // mark the response successful with code 0.
            try {
                result = new JSONObject(body);
                this.isSuccess = isSuccess(result);
            } catch (Exception e) {
                this.errorCode = 0;
                this.isSuccess = true;
                e.printStackTrace();
            }
        }

        // An empty or null body leaves the flags unchanged and returns an empty object.
        if (result == null) {
            result = new JSONObject();
        }

        return result;
    }

    public void setCache(boolean isCache) {
        this.isCache = isCache;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public void setParamEntity(IParamEntity paramEntity) {
        this.paramEntity = paramEntity;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    @Override
    public BaseResponse clone() throws CloneNotSupportedException {
        // Object.clone gives a shallow copy, so the clone shares headers and paramEntity with this
        // object.
        return (BaseResponse) super.clone();
    }
}
