/*
 * Asks Tencent's UserInfo API for the QQ user's profile, using the token held by the given Tencent
 * instance. The request is sent from a background thread through BackgroundTask, and the response
 * is delivered to userInfoListener.
 */
package user.login.qq;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.user.UserContext;

public class QqUserInfoLogin extends BackgroundTask {

    public Tencent mTencent;

    public QqUserInfoLogin(Tencent tencent) {
        mTencent = tencent;
    }

    @Override
    public void doInBackground() {
        // With no Tencent instance, no request is sent, but onFinished still runs on the main
        // thread.
        if (mTencent == null) {
            return;
        }

        UserInfo mInfo = new UserInfo(UserContext.getContext(), mTencent.getQQToken());
        mInfo.getUserInfo(userInfoListener);
    }

    public IUiListener userInfoListener = new IUiListener() {

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }

    };
}
