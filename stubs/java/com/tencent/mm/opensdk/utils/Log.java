package com.tencent.mm.opensdk.utils;

/**
 * Plain stand-in for the WeChat OpenSDK's log: the stand-in writes nothing to it.
 */
public final class Log {

    private Log() {
    }

    /**
     * Ignored here; the SDK logs through it.
     */
    public static void setLogImpl(ILog log) {
    }
}
