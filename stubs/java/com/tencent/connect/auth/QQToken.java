package com.tencent.connect.auth;

/**
 * Plain stand-in for the QQ open SDK's token holder.
 */
public class QQToken {
    public final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
