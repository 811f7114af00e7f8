package com.tencent.mm.opensdk.utils;

/**
 * Plain stand-in for the WeChat OpenSDK's log sink.
 */
public interface ILog {
    void v(String tag, String msg);

    void i(String tag, String msg);

    void d(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
