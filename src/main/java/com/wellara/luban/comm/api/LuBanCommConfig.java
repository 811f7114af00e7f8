package com.wellara.luban.comm.api;

import android.app.NotificationManager;

import app.luban.comm.ConfigDefaults;
import app.push.loader.PushLoader;

import java.util.List;

/**
 * Supplied by the host app to init, which forwards these calls from the PushFacade configuration.
 */
public interface LuBanCommConfig {

    void createNotificationChannel(NotificationManager notificationManager);

    default List<PushLoader> createPushLoaders() {
        return ConfigDefaults.$default$createPushLoaders(this);
    }

    default boolean isOpenInkePush() {
        return ConfigDefaults.$default$isOpenInkePush(this);
    }

}
