/*
 * Keeps process-wide SDK settings in static fields and starts the SDK through SdkInitializer. Both
 * init overloads follow the same order: store the context, get the initializer for that context,
 * call InitHelper.prepare(), then pass the key and secret to the initializer. The two debug
 * setters write to DebugConfig instead of to this class, while the getters only read this class's
 * own fields.
 */
package com.sdk.base.module.manager;

import android.content.Context;

import androidx.annotation.Keep;

import com.sdk.base.framework.core.init.InitHelper;

import sdk.core.internal.base.debug.DebugConfig;
import sdk.core.internal.config.setup.SdkInitializer;

/**
 * 客户端sdk初始化类
 */
public abstract class SDKManager {
    /**
     * Assigned only by the init overloads, so getContext returns null until one of them has run.
     */
    public static Context context;
    /**
     * Has no initializer, so it starts as null, unlike appKey and channel, which start as empty
     * strings.
     */
    public static String appSecret;
    public static String appKey = "";
    public static String channel = "";
    /**
     * The three flags start true; of these, only statsEnabled has a setter here.
     */
    public static boolean online = true;
    public static boolean statsEnabled = true;
    public static boolean loggingEnabled = true;


    public static Context getContext() {
        return context;
    }

    public static void setAppKey(String appKey) {
        SDKManager.appKey = appKey;
    }

    /**
     * Sets DebugConfig.libraryDebug, a flag separate from DebugConfig.debug, which setDebug
     * writes.
     */
    public static void setLibraryDebug(boolean debugMode) {
        DebugConfig.libraryDebug = debugMode;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setStatsEnabled(boolean statsEnabled) {
        SDKManager.statsEnabled = statsEnabled;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static boolean isOnline() {
        return online;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static boolean isStatsEnabled() {
        return statsEnabled;
    }

    /**
     * SDK初始化接口
     */
    @Keep
    public static void init(Context context,String appKey) {
        SDKManager.context = context;
        // The initializer is obtained before prepare() runs, and prepare() runs before the
        // initializer receives the key.
        SdkInitializer initializer = SdkInitializer.getInstance(context);
        InitHelper.prepare();
        // The app key goes in the key slot, as in the three-argument form, with no secret.
        // appKey is not stored in this class.
        initializer.init(appKey, null);
    }

    /**
     * SDK初始化，主要是配置appkey/secret参数
     */
    @Keep
    public static void init(Context context, String appKey, String appSecret) {
        SDKManager.context = context;
        SdkInitializer initializer = SdkInitializer.getInstance(context);
        InitHelper.prepare();
        // The secret is passed on but not assigned to the appSecret field, so getAppSecret does
        // not return it after this call.
        initializer.init(appKey, appSecret);
    }


    /**
     * set debug
     */
    @Keep
    public static void setDebug(boolean debug) {
        DebugConfig.debug = debug;
    }
}
