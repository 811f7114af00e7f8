/*
 * Coordinates push setup for an in-house channel and a list of platform loaders, all reached
 * through one static instance. init must run first: it stores the application, comm manager and
 * config, creates the notification channel on Android O and later, builds the in-house handler
 * only when the config enables it and a manager was given, and initializes every loader. Device
 * registration goes through registerByDeviceId, which waits for a non-empty smid before calling
 * registerNow. Login and logout attach or detach the in-house observer and forward the uid to each
 * loader.
 */
package push;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.wellara.luban.comm.api.LuBanCommManager;
import com.wellara.luban.comm.push.register.RegisterHelper;
import com.quavatro.ingkee.logger.IKLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.push.loader.PushLoader;
import app.push.inke.InKePushHandler;
import push.log.InkePushLog;
import app.push.track.PushTracker;

public class PushFacade {
    /**
     * Created eagerly at class load; getInstance returns this same object, so all state below is
     * shared across the process.
     */
    public static final PushFacade instance = new PushFacade();
    public Application app;
    public PushConfig config;
    /**
     * Copy-on-write so notification dispatch can iterate while listeners are added or removed;
     * each add or remove copies the array.
     */
    public List<PushListener> listeners = new CopyOnWriteArrayList<>();
    public LuBanCommManager luBanManager;
    public InKePushHandler inkeObserver;
    /**
     * Null until init runs, so every method that loops over the loaders needs init to have been
     * called first.
     */
    public List<PushLoader> pushLoaders;

    public static PushFacade getInstance() {
        return instance;
    }

    public void init(Application app, LuBanCommManager luBanCommManager, PushConfig config) {
        InkePushLog.logInfo("PushFacade", "init :" + config);
        this.app = app;
        this.luBanManager = luBanCommManager;
        this.config = config;
        // Notification channels exist only from API 26, so older devices skip channel creation
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != manager) {
                config.createNotificationChannel(manager);
            }
        }
        PushTracker.trackPushSwitchMoni(app);
        // 初始化自己的推送接口实现
        if (config.isOpenInkePush() && this.luBanManager != null) {
            inkeObserver = new InKePushHandler(app);
        }
        // Wrapped read-only, so the loaders fixed at init cannot be changed through this list.
        this.pushLoaders = Collections.unmodifiableList(config.createPushLoaders());
        // 初始化其他的推送平台
        for (PushLoader loader : pushLoaders) {
            loader.init(app);
        }
    }

    public void addListener(PushListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PushListener listener) {
        listeners.remove(listener);
    }

    public boolean registered = false;

    public boolean isRegistered() {
        return registered;
    }

    public ScheduledExecutorService smidTimer;

    public final void registerNow() {
        InkePushLog.logInfo("PushFacade", "realRegisterByDeviceId");
        // Shutting down the pending smid poll stops it from calling registerNow again once
        // registration has happened.
        if (smidTimer != null) {
            smidTimer.shutdown();
            smidTimer = null;
        }
        registered = true;
        for (PushLoader loader : pushLoaders) {
            loader.registerByDeviceId(app);
        }
    }

    public void registerByDeviceId() {
        InkePushLog.logInfo("PushFacade", "registerByDeviceId getPushConfig():" + getPushConfig());
        if (getPushConfig() == null) {
            IKLog.d("PushFacade", "registerByDeviceId getPushConfig() is null");
            return;
        }

        String smid = getPushConfig().getSmid();
        InkePushLog.logInfo("PushFacade", "registerByDeviceId smid:" + smid);
        // With no smid yet, poll every 2 seconds starting at once; with one, register immediately.
        // Example: the smid appears 5 s in, the run at 6 s sees it and calls registerNow, which
        // shuts the poll down.
        if (TextUtils.isEmpty(smid)) {
            // An existing timer means an earlier call is already waiting for the smid, so a second
            // poll is not started.
            if (smidTimer != null) {
                InkePushLog.logDebug("PushFacade", "registerByDeviceId smidTimerService has run");
                return;
            }
            smidTimer = Executors.newSingleThreadScheduledExecutor();
            smidTimer.scheduleAtFixedRate(() -> {

                // Runs on the timer thread and rereads the config on each tick, so an smid set
                // later is picked up.
                String nsSmid = getPushConfig().getSmid();
                if (!TextUtils.isEmpty(nsSmid)) {
                    registerNow();
                }

            }, 0, 2, TimeUnit.SECONDS);
        } else {
            registerNow();
        }
    }


    public interface PushConfig {
        String getSmid();

        String getAppId();

        Map<String, String> getAtomMap();

        String getRegisterUrl();

        String getDeviceRegisterUrl();

        boolean isOpenInkePush();

        List<PushLoader> createPushLoaders();

        void createNotificationChannel(NotificationManager manager);
    }

    public PushConfig getPushConfig() {
        return config;
    }


    /**
     * Attaches the in-house observer only if init created it, then passes the uid to each loader's
     * register.
     */
    public void registerWhenLogin(long uid) {
        InkePushLog.logInfo("PushFacade", "registerWhenLogin uid:" + uid);
        // 自己的推送服务
        if (luBanManager != null && inkeObserver != null) {
            luBanManager.registerPushMsgObserver(inkeObserver);
        }


        // 注册其他的第三方推送服务
        for (PushLoader loader : pushLoaders) {
            loader.register(app, uid);
        }
    }

    /**
     * 注销自己的推送和其他的第三方推送
     */
    public void unRegisterWhenLogout(long uid) {
        InkePushLog.logInfo("PushFacade", "unRegisterWhenLogout" + uid);
        if (luBanManager != null && inkeObserver != null) {
            luBanManager.unregisterPushMsgObserver(inkeObserver);
        }

        for (PushLoader loader : pushLoaders) {
            loader.unregister(app, uid);
        }

        // After each loader unregisters, the token tied to this uid is also unregistered through
        // RegisterHelper.
        RegisterHelper.unregisterToken(app, uid);
    }


    public List<PushListener> getListeners() {
        return listeners;
    }


    /**
     * 是否开启log
     * @param bol
     */
    public void setLogEnabled(boolean bol) {
        // Only toggles the switch used by InkePushLog; direct IKLog calls such as the one in
        // registerByDeviceId are not affected.
        InkePushLog.setEnabled(bol);
    }
}
