/*
 * Implements UserService by delegating: login state and the cached user model come from
 * modelStore, a LoginManager obtained for the model class, while each login, bind and phone flow
 * goes to a singleton manager or PhoneLoginExec. init must run first, since it sets modelClass and
 * modelStore, which most methods read. The code-based login methods call logout before starting;
 * loginByQQ, visitorLogin and the two client methods do not. Client flows share one exec in
 * loginExec, which releaseLoginResource frees together with the QQ and Wechat managers.
 */
package app.user.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.quavatro.ingkee.atom.AtomManager;
import com.obronix.common.baselibcomponent.framework.legacy.SubComponentDispatcher;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.BaseLoginExec;
import com.obronix.common.user.api.Callback;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.SaveUserModelListener;
import com.obronix.common.user.api.SessionCheckListener;
import com.obronix.common.user.api.SessionCheckRespondModel;
import com.obronix.common.user.api.UpdateUserProfileListener;
import com.obronix.common.user.api.UserService;
import com.obronix.common.user.api.login.LogoffListener;
import com.obronix.common.user.api.login.NewPhoneRebindCodeListener;
import com.obronix.common.user.api.login.NewPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindCodeListener;
import com.obronix.common.user.api.login.OldPhoneRebindListener;
import com.obronix.common.user.api.login.PhoneBindCodeListener;
import com.obronix.common.user.api.login.PhoneBindListener;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;
import com.obronix.common.user.api.login.PhoneLoginListener;
import com.obronix.common.user.api.login.QQLoginClientListener;
import com.obronix.common.user.api.login.ThirdpartyLoginListener;
import com.obronix.common.user.api.login.VisitorLoginListener;
import com.obronix.common.user.api.login.WechatBindClientListener;
import com.obronix.common.user.api.login.WechatBindListener;
import com.obronix.common.user.api.login.WechatLoginClientListener;
import com.obronix.common.user.api.login.WechatLoginListener;

import app.user.UserContext;
import app.user.login.LoginManager;
import app.user.login.LoginCallbackHub;
import app.login.risk.PhoneLoginExec;
import app.login.qq.QQLoginManager;
import app.wechat.WechatLoginExec;
import app.wechat.WechatAuthManager;
import user.login.thirdparty.ThirdpartyLoginManager;
import user.login.visitor.VisitorLoginManager;

import lib.sdk.common.user.listener.LoginStateListener;

import org.json.JSONObject;

public class UserServiceImpl<T extends NvwaUserModel> implements UserService<T> {
    /**
     * Set only in init; getUid, isLogin, getSession and the model methods all read it.
     */
    public LoginManager<T> modelStore;

    /**
     * Holds the current client-side flow; in this class it is only ever created as a
     * WechatLoginExec.
     */
    public BaseLoginExec loginExec;

    /**
     * Handed to each manager so the models they build are of the caller's type T.
     */
    public Class<T> modelClass;

    @Override
    public long getUid() {
        // All state getters read modelStore, so they need init to have run.
        return modelStore.getUid();
    }

    @Override
    public boolean isLogin() {
        return modelStore.isLogin();
    }

    @Override
    public String getSession() {
        return modelStore.getSid();
    }

    @Override
    public void init(Context context, Class<T> modelClass) {
        // 模块初始化事件发出
        SubComponentDispatcher.dispatchInitEvent(context);
        // 初始化Android Context
        UserContext.setContext(context);
        // Stored before any manager is configured, because the later login, bind and logoff calls
        // pass it on.
        this.modelClass=modelClass;
        modelStore = LoginManager.getInstance(modelClass);
        // Each third-party manager learns the model class here, so results from those flows are
        // built as T.
        WechatAuthManager.getInstance().setUserModelClass(modelClass);
        QQLoginManager.getInstance().setUserClass(modelClass);
        ThirdpartyLoginManager.getInstance().setModelClass(modelClass);

        UserContext.setContext(context);
        //成功初始化登录信息
        if (isLogin()) {
            // An existing login found during init is reported with its uid and session before the
            // session check.
            AtomManager.AtomReport atomReport = AtomManager.getInstance().newReport();
            atomReport.setUserSession(String.valueOf(getUid()), getSession());
            atomReport.submit();
            // 检查是否过期
            checkSession(new SessionCheckListener() {
                // Both callbacks are empty, so init neither waits for nor reacts to the check
                // result.
                @Override
                public void onNewData(SessionCheckRespondModel data) {
                }

                @Override
                public void onError(NvwaError error) {

                }
            });
        }
    }

    @Override
    public void initThirdPlatformSdk(Context context, Class<T> clazz) {
        // clazz is not used; the managers got the model class in init.
        WechatAuthManager.getInstance().init(context);
        QQLoginManager.getInstance().init(context);
    }


    /************************** 登录相关  ****************************/
    @Override
    public void releaseLoginResource() {
        // Releases the current exec, if any, then the QQ and Wechat manager resources.
        if (loginExec != null) {
            loginExec.release();
        }
        QQLoginManager.getInstance().release();
        WechatAuthManager.getInstance().release();
    }

    @Override
    public void registerUserStatusListener(LoginStateListener listener) {
        // Listeners live in the shared LoginCallbackHub singleton, so each registered one stays
        // there until unRegisterUserStatusListener removes it.
        LoginCallbackHub.getInstance().addListener(listener);
    }

    @Override
    public void unRegisterUserStatusListener(LoginStateListener listener) {
        LoginCallbackHub.getInstance().removeListener(listener);
    }


    @Override
    public void loginByWeChat(Bundle bundle, WechatLoginListener<T> loginCallback) {
        // modelStore.logout runs before the response is handled, whatever its outcome.
        logout();
        WechatAuthManager.getInstance().handleLoginResponse(bundle, loginCallback);
    }

    @Override
    public void loginByWeChatClient(WechatLoginClientListener listener) {
        // Reuses the exec only when it is already a WechatLoginExec; otherwise any other exec is
        // released first and a new one is built for modelClass. The first call therefore creates
        // it, and later calls reuse it.
        if (!(loginExec instanceof WechatLoginExec)) {
            if (loginExec != null) {
                loginExec.release();
            }
            loginExec = new WechatLoginExec<>(modelClass);
        }
        ((WechatLoginExec) loginExec).login(listener);
    }

    @Override
    public void loginByWeChat(String code, WechatLoginListener<T> loginCallback) {
        logout();
        WechatAuthManager.getInstance().loginByCode(code, loginCallback);
    }

    @Override
    public void loginByPhone(String areaCode, String phone, String code, PhoneLoginListener loginCallback) {
        logout();
        // Phone login needs modelClass passed explicitly, unlike the Wechat and third-party
        // managers configured in init.
        PhoneLoginExec.getInstance().phoneLogin(areaCode, phone, code, modelClass, loginCallback);
    }


    @Override
    public void loginByQQ(Activity activity, QQLoginClientListener listener) {
        // No logout here; the result arrives later through handleQQActivityResult, which hands it
        // to QQLoginManager.onLoginResult.
        QQLoginManager.getInstance().login(activity, listener);
    }

    @Override
    public void handleQQActivityResult(JSONObject value) {
        QQLoginManager.getInstance().onLoginResult(value);
    }

    @Override
    public void loginByShanyan(ThirdpartyLoginListener<T> loginCallback, String appId, String accessToken) {
        logout();
        ThirdpartyLoginManager.getInstance().loginByShanyan(loginCallback, appId, accessToken);
    }

    @Override
    public void visitorLogin(int type, VisitorLoginListener loginCallback) {
        // Visitor login does not log out first and passes modelClass directly.
        VisitorLoginManager.getInstance().loginVisitor(type, modelClass, loginCallback);
    }

    @Override
    public void loginByJiguang(ThirdpartyLoginListener<T> loginCallback, String loginToken) {
        logout();
        ThirdpartyLoginManager.getInstance().loginByJiguang(loginCallback, loginToken);
    }


    @Override
    public void loginByThirdparty(ThirdpartyLoginListener<T> loginCallback, String platform, String appId, String openid, String code, String accessToken, String idToken) {
        logout();
        ThirdpartyLoginManager.getInstance().loginByThirdparty(loginCallback, platform, appId, openid, code, accessToken, idToken);
    }

    @Override
    public void logout() {
        modelStore.logout();
    }

    @Override
    public void logoff(LogoffListener listener) {
        // Logoff goes through PhoneLoginExec whatever flow was used to log in, and does not call
        // logout here.
        PhoneLoginExec.getInstance().logoff(modelClass, listener);
    }

    @Override
    public void clearUserModel() {
        modelStore.clearLogin();
    }




    /************************** 手机号登录绑定相关  ****************************/

    /**
     * 校验旧手机号换绑信息
     *
     * @param areaCode 地区区号
     * @param phone    手机号
     * @param code     验证码
     * @param listener 回调
     */
    @Override
    public void phoneReBindOldCheck(String areaCode, String phone, String code, OldPhoneRebindListener listener) {
        // The rebind checks and code requests all use the uid of the current stored login.
        PhoneLoginExec.getInstance().checkOldPhoneRebind(areaCode, phone, code, modelStore.getUid(), listener);
    }

    @Override
    public void getOldPhoneReBindCode(String areaCode, String phone, OldPhoneRebindCodeListener listener) {
        PhoneLoginExec.getInstance().requestOldPhoneRebindCode(areaCode, phone, modelStore.getUid(), listener);
    }


    @Override
    public void phoneReBindNewCheck(String areaCode, String phone, String code, NewPhoneRebindListener listener) {
        PhoneLoginExec.getInstance().checkNewPhoneRebind(areaCode, phone, code, modelStore.getUid(), modelClass, listener);
    }

    @Override
    public void getNewPhoneReBindCode(String areaCode, String phone, int force, String seqId, NewPhoneRebindCodeListener listener) {
        // force and seqId are passed through unchanged.
        PhoneLoginExec.getInstance().requestNewPhoneRebindCode(areaCode, phone, modelStore.getUid(), force, seqId, listener);
    }


    @Override
    public boolean isPhoneBind() {
        return modelStore.hasPhoneBinding();
    }

    /**
     * 检查手机号绑定相关信息
     */
    @Override
    @Deprecated
    public void bindInfoCheck(Callback<PhoneBindInfoModel, String> listener) {
        // Deprecated; delegates straight to PhoneLoginExec.
        PhoneLoginExec.getInstance().handlePhoneBindInfo(listener);
    }


    @Override
    public String getPhone() {
        return modelStore.getPhoneUnionId();
    }

    /**
     * 绑定手机号
     *
     * @param areaCode 地区区号
     * @param phone    手机号
     * @param code     验证码
     * @param listener 回调
     */
    @Override
    public void phoneBind(String areaCode, String phone, String code, PhoneBindListener listener) {
        PhoneLoginExec.getInstance().phoneBind(areaCode, phone, code, modelStore.getUid(), modelClass, listener);
    }


    @Override
    public void getPhoneBindCode(String areaCode, String phone, PhoneBindCodeListener callback) {
        // Unlike the rebind calls, bind and login code requests pass no uid.
        PhoneLoginExec.getInstance().requestPhoneBindCode(areaCode, phone, callback);
    }

    @Override
    public void getPhoneLoginCode(String areaCode, String phone, PhoneLoginCodeListener callback) {
        PhoneLoginExec.getInstance().requestPhoneLoginCode(areaCode, phone, callback);
    }

    /*
     * 微信部分
     */


    @Override
    public boolean isWechatBind() {
        return modelStore.hasWeixinBinding();
    }

    @Override
    public boolean isWechatInstall() {
        return WechatAuthManager.getInstance().isWechatInstalled();
    }

    @Override
    public void bindByWechatClient(WechatBindClientListener listener) {
        // Same exec reuse rule as loginByWeChatClient, ending in bind instead of login.
        if (!(loginExec instanceof WechatLoginExec)) {
            if (loginExec != null) {
                loginExec.release();
            }
            loginExec = new WechatLoginExec<>(modelClass);
        }
        ((WechatLoginExec) loginExec).bind(listener);
    }


    @Override
    public void bindByWechat(Bundle bundle, WechatBindListener callback) {
        // Binding, unlike login, does not call logout first.
        WechatAuthManager.getInstance().handleBindResponse(bundle, callback);
    }

    @Override
    public void bindByWechat(String code, String wxAppId, WechatBindListener callback) {
        WechatAuthManager.getInstance().bindByCode(code, wxAppId, callback);
    }

    @Override
    @Deprecated
    public void saveFlutterUserModel(String json, SaveUserModelListener callback) {
        // Deprecated; passes the JSON text to modelStore.restoreModelFromJson.
        modelStore.restoreModelFromJson(json, callback);
    }

    @Override
    public void checkSession(SessionCheckListener listener) {
        // The session is read at call time, so the check always uses the current stored sid.
        String sessionString = getSession();
        PhoneLoginExec.getInstance().checkSession(sessionString, modelClass, listener);
    }

    @Override
    public T getUserModel() {
        // Returns the store's model via getModelLocked, not a fetch from the server.
        return modelStore.getModelLocked();
    }


    @Override
    public void fetchUserModel(FetchUserModelListener listener) {
        // Not logged in: the listener gets NvwaError -10034 at once and no fetch starts.
        if (!isLogin()) {
            listener.onError(new NvwaError(-10034, "用户未登录"));
            return;
        }
        modelStore.fetchLoginResult(getUid(), listener);
    }


    @Override
    public void updatePartialUserProfile(String json, UpdateUserProfileListener callback) {
        // Partial update goes to updatePartialProfile; the deprecated updateFlutterUserProfile
        // below calls updateUserProfile instead.
        modelStore.updatePartialProfile(json, callback);
    }


    @Deprecated
    @Override
    public void updateFlutterUserProfile(String json, UpdateUserProfileListener callback) {
        modelStore.updateUserProfile(json, callback);
    }

    @Override
    public void updateUserModelCache(T model, SaveUserModelListener callback) {
        // Writes the caller's model into the store; the callback reports the save.
        modelStore.saveModel(model, callback);
    }

    @Override
    public boolean isQQInstall(Context context) {
        return QQLoginManager.getInstance().isQQInstalled(context);
    }
}
