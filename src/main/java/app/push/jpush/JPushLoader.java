/*
 * Connects JPushInterface to the app's token registration: init starts the SDK, and register or
 * registerByDeviceId read the current registration ID. That ID is sent through RegisterHelper with
 * code 2, and the call is skipped while the ID is empty. registeredUid is static, so it is shared
 * by all instances; unregister clears it only for a matching uid.
 */
package app.push.jpush;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.wellara.luban.comm.push.register.RegisterHelper;

import app.push.loader.PushLoader;
import push.log.InkePushLog;

/**
 * 极光推送加载器
 */

public class JPushLoader extends PushLoader {
    
    public static long registeredUid = 0L;

    @Override
    public void init(Context context) {
        InkePushLog.logInfo("JPushLoader", "init");
        JPushInterface.init(context);
    }

    @Override
    public void unregister(Context context, long uid) {
        InkePushLog.logInfo("JPushLoader", "unRegister uid:" + uid);
        if (registeredUid == uid) {
            registeredUid = 0L;
        }

    }

    @Override
    public void register(Context context, long uid) {
        registeredUid = uid;
        // The ID may still be empty after init; then nothing is sent, though registeredUid was
        // already updated.
        String token = JPushInterface.getRegistrationID(context);

        InkePushLog.logInfo("JPushLoader", "register token:" + token);

        if (!TextUtils.isEmpty(token)) {
            RegisterHelper.registerToken(context, uid, 2, token);
        }
    }

    @Override
    public void registerByDeviceId(Context context) {
        String token = JPushInterface.getRegistrationID(context);
        InkePushLog.logInfo("JPushLoader", "registerByDeviceId token:" + token);
        if (!TextUtils.isEmpty(token)) {
            RegisterHelper.registerTokenByDeviceId(context, 2, token);
        }
    }
}
