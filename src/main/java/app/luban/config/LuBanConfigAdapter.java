/*
 * Adapts a NotificationConfig to the LuBanCommConfig callback: when LuBanComm asks for
 * notification channels, it hands the stored config and the given NotificationManager to
 * SdkInitializer.createChannels, which does the actual channel setup.
 */
package app.luban.config;

import android.app.NotificationManager;

import com.wellara.luban.comm.api.LuBanCommConfig;

import app.luban.config.notification.NotificationConfig;

/**
 * LuBanComm config that creates the notification channels
 */
public final class LuBanConfigAdapter implements LuBanCommConfig {
    private final NotificationConfig notificationConfig;
    public LuBanConfigAdapter(NotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    @Override
    public final void createNotificationChannel(NotificationManager notificationManager) {
        SdkInitializer.createChannels(notificationConfig,notificationManager);
    }
}
