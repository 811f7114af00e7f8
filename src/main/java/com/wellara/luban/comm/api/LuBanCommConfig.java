/*
 * Host-supplied push settings that LuBanComm.init forwards into PushFacade's config. The host must
 * create the notification channel, may replace the default vendor loader list, and may turn off
 * the built-in push, which is on by default.
 */
package com.wellara.luban.comm.api;

import android.app.NotificationManager;

import app.push.jpush.JPushLoader;
import app.push.loader.PushLoader;
import app.push.loader.huawei.HuaWeiPushLoader;
import app.push.mipush.MiPushLoader;
import app.push.oppo.OppoPushLoader;
import app.push.vivo.VivoPushLoader;

import java.util.Arrays;
import java.util.List;

public interface LuBanCommConfig {

    void createNotificationChannel(NotificationManager notificationManager);

    /**
     * Builds five new vendor loaders on every call and returns them in a fixed-size list; override
     * to drop or add vendors.
     */
    default List<PushLoader> createPushLoaders() {
        return Arrays.asList(new PushLoader[]{
                new HuaWeiPushLoader(),
                new JPushLoader(),
                new MiPushLoader(),
                new OppoPushLoader(),
                new VivoPushLoader()
        });
    }

    default boolean isOpenInkePush() {
        return true;
    }

}
