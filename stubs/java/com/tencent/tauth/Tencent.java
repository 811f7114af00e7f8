package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.connect.auth.QQToken;

/**
 * Plain stand-in for the QQ (Tencent) open SDK (sign-in is not rebuilt): QQ counts as installed
 * when its package is, and a login is refused as QQ can't be reached from here.
 */
public class Tencent {
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isSessionValid() {
        return false;
    }

    /**
     * Always fails here; the SDK opens QQ for sign-in.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ can't be reached", null));
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public void setOpenId(String openId) {
    }

    public QQToken getQQToken() {
        return token;
    }
}
