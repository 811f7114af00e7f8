/*
 * Starts MiPush and reports its registration ID for token registration. init calls registerPush
 * only in the main process and only when app meta-data is readable, using its MI_APP_ID and
 * MI_APP_KEY entries. It then routes SDK logging to Logcat. register and registerByDeviceId read
 * MiPushClient.getRegId and forward a non-empty ID to RegisterHelper with code 3. registeredUid is
 * static, and unregister clears it for a matching uid.
 */
package app.push.mipush;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.wellara.luban.comm.push.register.RegisterHelper;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import app.push.loader.PushLoader;
import app.push.util.PushUtils;
import push.log.InkePushLog;

/**
 * Registers the device with MiPush.
 */

public class MiPushLoader extends PushLoader {

    public static long registeredUid = 0L;

    @Override
    public void init(Context context) {
        // Other processes of the app skip registerPush but still install the logger below.
        if (PushUtils.isMainProcess(context)) {
            Bundle meta = PushUtils.getAppMetaData(context);
            if (meta != null) {
                InkePushLog.logInfo("MiPushLoader", "init registerPush");
                MiPushClient.registerPush(context, meta.getString("MI_APP_ID"), meta.getString("MI_APP_KEY"));
            }
        }
        // Installed on every init call in any process; the SDK's tag is ignored and all output
        // goes to debug level under the fixed tag "MiPushLoader".
        Logger.setLogger(context, new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d("MiPushLoader", content, t);
            }

            @Override
            public void log(String content) {
                Log.d("MiPushLoader", content);
            }
        });
    }

    @Override
    public void unregister(Context context, long uid) {

        InkePushLog.logInfo("MiPushLoader", "unRegister uid:" + uid);
        if (uid == registeredUid) {
            registeredUid = 0L;
        }
    }

    @Override
    public void registerByDeviceId(Context context) {
        InkePushLog.logInfo("MiPushLoader", "registerByDeviceId");
        // getRegId may still be empty before registerPush completes, in which case nothing is
        // sent.
        String mTOKEN = MiPushClient.getRegId(context);
        if (!TextUtils.isEmpty(mTOKEN)) {
            RegisterHelper.registerTokenByDeviceId(context, 3, mTOKEN);
        }
    }

    @Override
    public void register(Context context, long uid) {
        registeredUid = uid;
        String mTOKEN = MiPushClient.getRegId(context);
        InkePushLog.logInfo("MiPushLoader", "register token:" + mTOKEN);
        if (!TextUtils.isEmpty(mTOKEN)) {
            RegisterHelper.registerToken(context, uid, 3, mTOKEN);
        }
    }
}
