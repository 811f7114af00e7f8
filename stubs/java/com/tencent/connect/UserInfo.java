package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Plain stand-in for the QQ open SDK's user-info request: QQ can't be reached from here.
 */
public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    /**
     * Always fails here; the SDK fetches the profile.
     */
    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ can't be reached", null));
    }
}
