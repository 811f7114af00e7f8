/*
 * Connects the vendor PushClient to the app's PushLoader interface. Every entry point except
 * unregister first asks the client whether the device is supported and stops if not. register
 * remembers the uid in a static field and sends the client's current regId with that uid.
 * registerByDeviceId sends the regId without a uid, and unregister only clears the remembered uid
 * without calling the client.
 */
package app.push.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.wellara.luban.comm.push.register.RegisterHelper;
import com.quavatro.ingkee.logger.IKLog;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

import app.push.loader.PushLoader;
import push.log.InkePushLog;

public class VivoPushLoader extends PushLoader {
    /**
     * Uid from the latest register call, or 0 when none is held.
     */
    public static long registeredUid = 0l;

    @Override
    public void init(Context context) {
        InkePushLog.logInfo("VIVOPushLoader", "init" + " isSupport:" + PushClient.getInstance(context).isSupport());
        if (!PushClient.getInstance(context).isSupport()) {
            return;
        }
        PushClient.getInstance(context).initialize();
        // 打开push开关
        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int i) {
                IKLog.d("VIVOPushLoader", "onStateChanged: " + i);
                InkePushLog.logInfo("VIVOPushLoader", "init" + " onStateChanged state:" + i);
            }
        });
    }

    @Override
    public void unregister(Context context, long uid) {
        InkePushLog.logInfo("VIVOPushLoader", "unRegister" + " uid:" + uid);
        // A uid other than the remembered one leaves the field unchanged.
        if (VivoPushLoader.registeredUid == uid) {
            VivoPushLoader.registeredUid = 0l;
        }
    }

    @Override
    public void registerByDeviceId(Context context) {
        IKLog.d("PushUtils", "VIVOPushLoader" + "registerByDeviceId" + " isSupport:" + PushClient.getInstance(context).isSupport());
        InkePushLog.logInfo("VIVOPushLoader", "registerByDeviceId" + " isSupport:" + PushClient.getInstance(context).isSupport());
        if (!PushClient.getInstance(context).isSupport()) {
            return;
        }
        String regId = PushClient.getInstance(context).getRegId();

        InkePushLog.logInfo("VIVOPushLoader", "registerByDeviceId" + " regId:" + regId);
        // If no regId is available yet, no token is sent here.
        if (!TextUtils.isEmpty(regId)) {
            RegisterHelper.registerTokenByDeviceId(context, 10, regId);
        }
    }

    @Override
    public void register(Context context, long uid) {
        // Stored before the support check, so the uid is remembered even on devices where nothing
        // gets registered.
        VivoPushLoader.registeredUid = uid;

        InkePushLog.logInfo("VIVOPushLoader", "register" + " isSupport:" + PushClient.getInstance(context).isSupport());
        if (!PushClient.getInstance(context).isSupport()) {
            return;
        }
        String regId = PushClient.getInstance(context).getRegId();
        InkePushLog.logInfo("VIVOPushLoader", "register" + " regId:" + regId);
        if (!TextUtils.isEmpty(regId)) {
            RegisterHelper.registerToken(context, uid, 10, regId);
        }
    }
}
