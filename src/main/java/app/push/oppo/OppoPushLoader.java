/*
 * Connects HeytapPushManager to token registration, keeping its state per instance. init sets up
 * the SDK and stops when push is unsupported or meta-data is missing. Otherwise it loads
 * OPPO_APP_KEY and OPPO_APP_SECRET into mAppKey and mAppSecret and schedules a one-time
 * notification permission request. register and registerByDeviceId send an existing register ID to
 * RegisterHelper with code 9. When none exists yet, they call HeytapPushManager.register with the
 * stored key and secret and send the ID from the callback instead. That fallback uses the empty
 * defaults unless init has loaded the meta-data first.
 */
package app.push.oppo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.wellara.luban.comm.push.register.RegisterHelper;
import com.quavatro.ingkee.logger.IKLog;

import app.push.loader.PushLoader;
import app.push.util.PushUtils;
import push.log.InkePushLog;

public class OppoPushLoader extends PushLoader {

    /**
     * Holds the uid from the latest register call; unregister resets it to 0 only when the given
     * uid matches.
     */
    public long registeredUid = -1L;
    public String mAppKey = "";
    public String mAppSecret = "";
    /**
     * Set once registerByDeviceId passes the support check; the asynchronous callback sends the
     * device-id token only while this is true.
     */
    public boolean deviceIdRegistered = false;

    @Override
    public void unregister(Context context, long uid) {
        InkePushLog.logInfo("OppoPushLoader", "unRegister uid:" + uid);
        if (uid == registeredUid) {
            registeredUid = 0L;
        }
    }

    @Override
    public void init(Context context) {
        HeytapPushManager.init(context, false);
        InkePushLog.logInfo("OppoPushLoader", "init isSupportPush:" + HeytapPushManager.isSupportPush());
        if (!HeytapPushManager.isSupportPush()) {
            return;
        }

        // Without meta-data the key and secret keep their empty defaults and no permission request
        // is scheduled.
        Bundle metaData = PushUtils.getAppMetaData(context);
        InkePushLog.logDebug("OppoPushLoader", "init metaData:" + metaData);
        if (metaData == null) {
            return;
        }
        mAppKey = metaData.getString("OPPO_APP_KEY");
        mAppSecret = metaData.getString("OPPO_APP_SECRET");
        InkePushLog.logDebug("OppoPushLoader", "init mAppKey:" + mAppKey);
        InkePushLog.logDebug("OppoPushLoader", "init mAppSecret set:" + !TextUtils.isEmpty(mAppSecret));

        // 首个界面恢复时请求通知权限，只执行一次
        ((Application) context).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    // Runs on the first activity resumed after init, then unregisters itself, so
                    // the permission request happens once. The context given to init must be the
                    // Application itself, because it is cast to Application both to register and
                    // to remove this callback.
                    @Override
                    public void onActivityResumed(Activity activity) {
                        HeytapPushManager.requestNotificationPermission();

                        ((Application) context).unregisterActivityLifecycleCallbacks(this);
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }
                }
        );
    }

    @Override
    public void registerByDeviceId(final Context context) {
        InkePushLog.logInfo("OppoPushLoader", "registerByDeviceId");
        if (!HeytapPushManager.isSupportPush()) {
            return;
        }
        deviceIdRegistered = true;
        // getRegisterID can be empty before the SDK has registered, which triggers the explicit
        // register call below.
        String token = HeytapPushManager.getRegisterID();
        InkePushLog.logInfo("OppoPushLoader", "registerByDeviceId token:" + token);
        IKLog.d("PushUtils", "OppoPushLoader registerByDeviceId token:" + token);
        if (!TextUtils.isEmpty(token)) {
            RegisterHelper.registerTokenByDeviceId(context, 9, token);
        } else {
            // The ID arrives asynchronously and is forwarded only with response code 0 and a
            // non-empty ID.
            HeytapPushManager.register(context, mAppKey, mAppSecret, new OppoRegisterCallback() {
                @Override
                public void onRegister(int responseCode, String registerID) {
                    InkePushLog.logInfo("OppoPushLoader", "registerByDeviceId onRegister token:" + registerID);
                    if (responseCode == 0 && !TextUtils.isEmpty(registerID) && deviceIdRegistered) {
                        RegisterHelper.registerTokenByDeviceId(context, 9, registerID);
                    }
                }

                @Override
                public void onUnRegister(int i) {
                    super.onUnRegister(i);
                }
            });
        }
    }

    @Override
    public void register(final Context context, final long uid) {
        InkePushLog.logInfo("OppoPushLoader", "register isSupportPush:" + HeytapPushManager.isSupportPush());
        // The uid is recorded even when push is unsupported and nothing is sent.
        registeredUid = uid;
        if (!HeytapPushManager.isSupportPush()) {
            return;
        }
        String token = HeytapPushManager.getRegisterID();
        InkePushLog.logInfo("OppoPushLoader", "register token:" + token);

        if (!TextUtils.isEmpty(token)) {
            RegisterHelper.registerToken(context, uid, 9, token);
        } else {
            HeytapPushManager.register(context, mAppKey, mAppSecret, new OppoRegisterCallback() {
                @Override
                public void onRegister(int responseCode, String registerID) {
                    InkePushLog.logInfo("OppoPushLoader", "register onRegister token:" + registerID);
                    if (responseCode == 0 && !TextUtils.isEmpty(registerID)
                            && uid > 0) {
                        RegisterHelper.registerToken(context, uid, 9, registerID);
                    }
                }
            });
        }
    }
}
