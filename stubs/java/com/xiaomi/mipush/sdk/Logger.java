package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/**
 * Stand-in for the MiPush SDK's logging switch: keeps the app's sink, which the SDK would write to.
 */
public final class Logger {
    public static volatile LoggerInterface logger;

    private Logger() {
    }

    public static void setLogger(Context context, LoggerInterface loggerInterface) {
        logger = loggerInterface;
    }
}
