/*
 * Hooks HMS push into token registration. init only enables automatic token initialization. The
 * token is read from the static HuaWeiMessageService.token, so register and registerByDeviceId
 * send nothing until that field is non-empty. Tokens go to RegisterHelper with code 8.
 * registeredUid is static and is cleared by unregister only for a matching uid.
 */
package app.push.loader.huawei;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessaging;
import com.wellara.luban.comm.push.platform.huawei.HuaWeiMessageService;
import com.wellara.luban.comm.push.register.RegisterHelper;

import app.push.loader.PushLoader;
import push.log.InkePushLog;

public class HuaWeiPushLoader extends PushLoader {
    
    public static long registeredUid = 0L;
    
    @Override
    public void init(Context context) {
        InkePushLog.logInfo("HuaWeiPushLoader", "init");
        HmsMessaging.getInstance(context).setAutoInitEnabled(true);
    }

    @Override
    public void unregister(Context context, long uid) {
        InkePushLog.logInfo("HuaWeiPushLoader", "unRegister uid:" + uid);
        if (registeredUid == uid) {
            registeredUid = 0L;
        }

    }

    @Override
    public void register(Context context, long uid) {
        // The uid is recorded before the token check, so it is kept even when no token was sent.
        registeredUid = uid;
        String sTOKEN = HuaWeiMessageService.token;
        InkePushLog.logInfo("HuaWeiPushLoader", "register sTOKEN:" + sTOKEN);
        if (!TextUtils.isEmpty(sTOKEN)) {
            RegisterHelper.registerToken(context, uid, 8, sTOKEN);
        }

    }

    @Override
    public void registerByDeviceId(Context context) {
        String sTOKEN = HuaWeiMessageService.token;
        InkePushLog.logInfo("HuaWeiPushLoader", "registerByDeviceId sTOKEN:" + sTOKEN);
        if (!TextUtils.isEmpty(sTOKEN)) {
            RegisterHelper.registerTokenByDeviceId(context, 8, sTOKEN);
        }
    }
}
