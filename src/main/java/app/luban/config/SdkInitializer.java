/*
 * Starts the tracking, service-info and LuBanComm SDKs in two phases through one shared singleton.
 * initBeforeAppCreated must run first: it keeps the context and initializes each SDK while the
 * sdkSwitch gate and Trackers stay disabled. initAfterAppCreated then enables both and starts
 * LuBanComm, whose config adapter later calls createChannels. appContext also marks that the first
 * phase ran, and trackerConfig is the same object Trackers reads from.
 */
package app.luban.config;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.wellara.luban.comm.api.LuBanComm;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.atom.meta.AppIdMeta;
import com.quavatro.ingkee.autotrack.AutoTrackConfig;
import com.quavatro.ingkee.autotrack.AutoTrackManager;
import com.quavatro.ingkee.tracker.Trackers;

import app.luban.config.notification.NotificationConfig;
import app.serviceinfo.ServiceInfoManager;
import app.serviceinfo.callback.Scheduler;

public class SdkInitializer {
    public static final SdkInitializer INSTANCE = new SdkInitializer();

    /**
     * Null until the first phase; once it is set, later initBeforeAppCreated calls return at once
     * and initAfterAppCreated is allowed to proceed.
     */
    public Context appContext;

    /**
     * Given to ServiceInfoManager while disabled, and enabled only in initAfterAppCreated.
     */
    public final Scheduler.GatedScheduler sdkSwitch = new Scheduler.GatedScheduler();

    public final TrackerConfigImpl trackerConfig = new TrackerConfigImpl();

    public static SdkInitializer getInstance() {
        return INSTANCE;
    }

    public void initBeforeAppCreated(Context applicationContext,
                                     String appKey) {
        if (null!=appContext){
            return;
        }

        appContext = applicationContext;

        AtomManager.getInstance().initAtom(applicationContext);

        IkNetQualityEvaluator.getInstance().init(applicationContext);

        sdkSwitch.setEnabled(false);
        ServiceInfoManager.getInstance().init(applicationContext, appKey, sdkSwitch);

        Trackers.getInstance().setEnable(false);
        Trackers.getInstance().init(applicationContext, trackerConfig);

        AutoTrackConfig autoTrackConfig = new AutoTrackConfig();
        // Reads appName through appContext, which was assigned just above, to fill the auto-track
        // biz field.
        autoTrackConfig.biz = AppIdMeta.obtainFrom(appContext).appName;
        AutoTrackManager.getInstance().initAutoTrack(applicationContext, autoTrackConfig);
    }

    public void initAfterAppCreated(NotificationConfig notificationConfig) {
        if (null==appContext){
            throw new IllegalStateException("You must call this method after initBeforeAppCreated method called !!");
        }

        AtomManager.getInstance().initSmidAndOaid();

        sdkSwitch.setEnabled(true);
        Trackers.getInstance().setEnable(true);
        // The stored context is cast to Application, so the context given to initBeforeAppCreated
        // has to be the Application itself or this cast throws.
        LuBanComm.getInstance().init((Application)appContext,new LuBanConfigAdapter(notificationConfig));
    }


    public static void createChannels(NotificationConfig config,
                                      NotificationManager notificationManager) {

        String groupName = config.getGroupName();
        String channelName = config.getChannelName();
        final String groupId = config.getGroupId();
        final String channelId = config.getChannelId();
        // Nothing is created unless all four group and channel strings are non-empty; one missing
        // value skips both the group and the channel.
        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(groupName) &&
                !TextUtils.isEmpty(channelId) && !TextUtils
                .isEmpty(channelName)) {
            notificationManager
                    .createNotificationChannelGroup(
                            new NotificationChannelGroup(groupId,
                                    groupName));

            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setGroup(groupId);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
