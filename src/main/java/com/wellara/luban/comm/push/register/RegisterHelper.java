package com.wellara.luban.comm.push.register;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.obronix.common.network.api.BaseModel;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import push.PushFacade;
import push.log.InkePushLog;

/**
 * Tells the app server which push token reaches this device (by device id), or this user (by
 * uid), and drops the user's binding at logout. Requests go over the app's HTTP stack to the URLs
 * of PushFacade's config, with the atom parameters in the query and a JSON body; push_type is the
 * channel code (2 JPush, 3 Mi, 6 own, 8 Huawei, 9 OPPO, 10 vivo).
 */
public final class RegisterHelper {
    private static final String TAG = "RegisterHelper";

    private RegisterHelper() {
    }

    /** Binds the token of the push channel to the user. */
    public static void registerToken(Context context, long uid, int pushType, String token) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("uid", uid);
        body.put("push_type", pushType);
        body.put("token", token);
        // With no config the URL is null, and post drops the request after logging it.
        post(config() == null ? null : config().getRegisterUrl(), body);
    }

    /** Binds the token of the push channel to this device, with or without a user. */
    public static void registerTokenByDeviceId(Context context, int pushType, String token) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("push_type", pushType);
        body.put("token", token);
        // Unlike registerToken, the body carries no uid, so the binding is by device alone.
        post(config() == null ? null : config().getDeviceRegisterUrl(), body);
    }

    /** Drops the user's binding of this device's tokens. */
    public static void unregisterToken(Context context, long uid) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("uid", uid);
        // unbind 1 and the missing token mark this post as the unbinding. It goes to the same URL
        // as registerToken.
        body.put("unbind", 1);
        post(config() == null ? null : config().getRegisterUrl(), body);
    }

    private static PushFacade.PushConfig config() {
        return PushFacade.getInstance().getPushConfig();
    }

    private static void post(String url, final HashMap<String, Object> body) {
        PushFacade.PushConfig config = config();
        // This check runs before anything is added, so a dropped body is logged without smid and
        // app_id.
        if (config == null || TextUtils.isEmpty(url)) {
            InkePushLog.logInfo(TAG, "no register url, dropped: " + body);
            return;
        }
        // These go into the caller's map itself, so the callback logs below show them.
        body.put("smid", config.getSmid());
        body.put("app_id", config.getAppId());
        Uri.Builder uri = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : config.getAtomMap().entrySet()) {
            // Parameters with a null value are left out of the query.
            if (param.getValue() != null) {
                uri.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        BaseRequest request = new BaseRequest();
        request.reqUrl = uri.build().toString();
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.reqBody = body;
        // The post is asynchronous and the outcome only reaches the log. Callers get nothing back.
        IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse<>(BaseModel.class),
                new IKNetworkManager.NetworkCallback<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel model) {
                        // The server's dm_error and error_msg are only logged, whatever their
                        // values.
                        InkePushLog.logInfo(TAG, "registered " + body + ": " + model.dm_error + " " + model.error_msg);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        InkePushLog.logInfo(TAG, "register failed " + errorCode + ": " + body);
                    }
                });
    }
}
