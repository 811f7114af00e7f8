/*
 * Base parser for JSON replies whose envelope carries an error code and message. parser stores the
 * raw text, gets a JSONObject from parseHeader and hands both to the subclass's parserBody. A
 * failed success check, an empty result or a failed body parse is logged with the url or urlKey
 * from the RequestOptions annotation on the parameter entity's class. Any Exception thrown on the
 * way is logged under TAG and swallowed.
 */
package com.quavatro.ingkee.network.http.responser;

import android.text.TextUtils;
import android.util.Log;

import app.network.request.RequestInfo;
import net.jalvovia.response.BaseResponse;

import org.json.JSONObject;

public abstract class BaseInkeResponser extends BaseResponse {

    public static final String TAG = "BaseInkeResponser";

    public final String REQ_CODE = "dm_error", REQ_MSG = "error_msg", REQ_EXPIRE_TIME = "expire_time";
    public final int SUCCESS_CODE = 0;//返回响应成功
    public final String DEFAULT_ERROR_MESSAGE = "网络不稳定，请重试";
    /**
     * volatile, so text written by the parsing thread is visible to other threads calling
     * getRawResult.
     */
    public volatile String rawResult;

    public String getRawResult() {
        return rawResult;
    }

    @Override
    public boolean isSuccess(JSONObject jsonObject) {
        if (jsonObject != null) {
            // A missing dm_error counts as success: optInt falls back to 0, so {"error_msg":"x"}
            // gives errorCode 0 and returns true.
            errorCode = jsonObject.optInt(REQ_CODE, SUCCESS_CODE);
            errorMessage = jsonObject.optString(REQ_MSG, DEFAULT_ERROR_MESSAGE);
            return errorCode == SUCCESS_CODE;
        }
        return false;
    }

    @Override
    public void parser(String result) {
        rawResult = result;
        try {
            // Inkeresponse 的parser, 脱壳出dm_error 和 msg
            JSONObject jsonObject = parseHeader(result);
            //请求不成功、结果为空或data解析失败时,打印错误
            if (!isSuccess() || TextUtils.isEmpty(result) || !parserBody(result, jsonObject)) {
                RequestInfo.RequestOptions options = paramEntity.getClass().getAnnotation(RequestInfo.RequestOptions.class);
                String url = "";
                if (!options.url().isEmpty())
                    url = options.url();
                else if (!options.urlKey().isEmpty())
                    url = options.urlKey();
                Log.e("IKNetwork", "Gson parse error url or urlKey:" + url + "-- is request success?" + isSuccess());
            }
        } catch (Exception e) {
            Log.e(TAG, "parser:error: " + e.getMessage());
        }

    }

    @Override
    public abstract boolean parserBody(String result, JSONObject jsonObject);//解析实体

}
