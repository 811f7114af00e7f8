package com.quavatro.ingkee.tracker;

import java.util.HashMap;

import okhttp3.OkHttpClient;

/**
 * Supplied by the host app. getAtomMap calls the parameter getters on every event, so their values
 * should be cheap to produce and current.
 * <p>
 * Fallback values used when a TrackerConfig supplies none: not debuggable, zero retry interval,
 * null extras and client, empty strings.
 */
public interface TrackerConfig {

    /**
     * 上传url
     */
    String getUploadUrl();

    /**
     * ok http client
     */
    default OkHttpClient getOkHttpClient() {
        return null;
    }

    /**
     * 是否debug
     */
    default boolean isDebuggable() {
        return false;
    }

    /**
     * 重试时间间隔
     */
    default int getRetryInterval() {
        return 0;
    }

    /**
     * 基础参数 版本名称 versionName
     */
    String getCv();

    /**
     * 基础参数 lc
     */
    String getLc();

    /**
     * 基础参数 uid
     */
    String getUid();

    /**
     * 基础参数 渠道名
     */
    String getCC();

    /**
     * 基础参数 deviId
     */
    String getDevi();

    /**
     * 基础参数 smId
     */
    String getSmid();

    /**
     * 基础参数 oaid
     */
    String getOaid();

    /**
     * 基础参数 ndid
     */
    String getNdid();

    /**
     * 日志本地存储路径
     */
    default String getMdPath() {
        return "";
    }

    /**
     * 来源的业务
     */
    default String getBiz() {
        return "";
    }

    /**
     * 来源信息
     */
    default String getSourceInfo() {
        return "";
    }

    /**
     * log id
     */
    default String getLogId() {
        return "";
    }

    /**
     * 一些需要放到公参中的信息（外部业务方通过HashMap传入）
     */
    default HashMap<String, String> getExtras() {
        return null;
    }
}
