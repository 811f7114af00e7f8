package com.wellara.luban.comm.api;

import android.app.NotificationManager;

import app.push.loader.PushLoader;

import java.util.List;

/**
 * Supplied by the host app to init, which forwards these calls from the PushFacade configuration.
 */
public interface LuBanCommConfig {

    void createNotificationChannel(NotificationManager notificationManager);

    List<PushLoader> createPushLoaders();

    boolean isOpenInkePush();

}
