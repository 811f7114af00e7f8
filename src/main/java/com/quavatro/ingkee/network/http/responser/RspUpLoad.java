/*
 * Upload responser. Its body check only requires a non-null result and logs it. getParamEntity
 * returns the stored upload parameters, and isSuccess(JSONObject) always returns false whatever
 * the reply's error code is.
 */
package com.quavatro.ingkee.network.http.responser;

import android.util.Log;

import com.quavatro.ingkee.network.upload.param.ReqUploadParam;

import org.json.JSONObject;

public class RspUpLoad extends BaseInkeResponser {
    public ReqUploadParam uploadParam;

    @Override
    public boolean parserBody(String result, JSONObject jsonObject) {
        Log.d("IKNetwork", "result: " + result + " jsonObject: " + jsonObject);
        if (result != null) {
            return true;
        }
        return false;
    }

    @Override
    public ReqUploadParam getParamEntity() {
        return  uploadParam;
    }

    @Override
    public boolean isSuccess(JSONObject jsonObject) {
        return false;
    }
}
