package app.common.push;

import com.wellara.luban.comm.api.LuBanComm;

import app.luban.config.SdkInitializer;
import app.luban.config.notification.NotificationConfig;
import app.push.flutter.InkePushManager;

/**
 * The app's push start, after SdkInitializer.initBeforeAppCreated: turns the SDKs on with the
 * app's notification channel, which starts the long connection and push (LuBanComm.init), and
 * keeps the notification clicks that come before Flutter listens.
 */
public final class PushManager {
    /**
     * The group and channel that push notifications are posted to. The names are the labels users
     * see in system settings.
     */
    public static final String GROUP_ID = "messages";
    public static final String GROUP_NAME = "Messages";
    public static final String CHANNEL_ID = "push";
    public static final String CHANNEL_NAME = "Push";

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void init() {
        // Runs first because initAfterAppCreated calls LuBanComm.init, so the listener is
        // registered on a started LuBanComm.
        SdkInitializer.getInstance().initAfterAppCreated(new NotificationConfig(GROUP_ID, GROUP_NAME, CHANNEL_ID, CHANNEL_NAME));
        LuBanComm.getInstance().registerPushListener(InkePushManager.getInstance());
    }
}
