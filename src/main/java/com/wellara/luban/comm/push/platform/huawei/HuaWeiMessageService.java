/*
 * Handles HMS push callbacks. Data payloads go to PassThroughHandler with channel code 8. A new
 * token is kept in the static token field and reported through RegisterHelper under the user id,
 * the device id, or both.
 */
package com.wellara.luban.comm.push.platform.huawei;

import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.wellara.luban.comm.push.register.RegisterHelper;

import push.PushFacade;
import push.passthrough.PassThroughHandler;
import app.push.loader.huawei.HuaWeiPushLoader;
import push.log.InkePushLog;

public class HuaWeiMessageService extends HmsMessageService {

    /**
     * Holds the last non-empty token seen in this process; it is null until onNewToken receives
     * one.
     */
    public static String token;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        InkePushLog.logInfo("HuaWeiMessageService", "onMessageReceived remoteMessage:" + remoteMessage);
        String data = remoteMessage.getData();
        // Messages with a null or empty data payload are dropped without handling.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        PassThroughHandler.handle(getApplicationContext(), 8, data);
    }

    @Override
    public void onNewToken(String s) {
        InkePushLog.logInfo("HuaWeiMessageService", "onNewToken token:" + s);
        InkePushLog.logInfo("HuaWeiMessageService", "onNewToken sUId:" + HuaWeiPushLoader.registeredUid);

        if (TextUtils.isEmpty(s)) {
            return;
        } else {
            token = s;
        }

        // The per-user registration runs only when HuaWeiPushLoader.registeredUid is positive.
        if (HuaWeiPushLoader.registeredUid > 0) {
            RegisterHelper.registerToken(getApplicationContext(), HuaWeiPushLoader.registeredUid, 8, token);
        }

        // This is independent of the uid check, so one token can be reported both per user and per
        // device.
        if (PushFacade.getInstance().isRegistered()) {
            RegisterHelper.registerTokenByDeviceId(getApplicationContext(), 8, token);
        }
    }
}
