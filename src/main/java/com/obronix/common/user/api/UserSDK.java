/*
 * Generic facade over the user service, where a subclass fixes the model type T by supplying its
 * class. init creates a UserServiceImpl as proxyService, initializes it with that class,
 * optionally sets up third-party login SDKs, then marks the SDK initialized. Each login, binding,
 * profile and query method after that first calls assertInit, then delegates to the matching
 * proxyService method and, for queries, returns its result. init must therefore come first; a
 * repeated init is logged and ignored, so one instance keeps one service.
 */
package com.obronix.common.user.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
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
import com.obronix.common.user.trackData.UserSdkInitTrackData;
import com.obronix.common.user.util.Assert;

import lib.sdk.common.user.listener.LoginStateListener;
import app.user.impl.UserServiceImpl;

import java.util.Map;

public abstract class UserSDK<T extends NvwaUserModel> {

    public static String TAG = "UserSDK";

    /**
     * Stays null until init; calling through it earlier is stopped by assertInit.
     */
    public UserService<T> proxyService = null;
    /**
     * Becomes true only after every init step has returned; if service or third-party setup
     * throws, it stays false and a later init builds a fresh service.
     */
    public boolean hasInit = false;

    public UserSDK() {
    }

    /**
     * The class returned here goes to both the service init and the third-party init, tying the
     * service to model type T.
     */
    public abstract Class<T> getModelClass();

    public void init(Context context) {
        // A repeat call logs an error and returns without replacing the existing proxyService.
        if (hasInit) {
            IKLog.e(TAG, "NvaUserSdk", "=========== 请勿充重复初始化UserSdk ! ==========");
            return;
        }
        proxyService = new UserServiceImpl();
        proxyService.init(context, getModelClass());
        if (shouldInitThird()) {
            proxyService.initThirdPlatformSdk(context, getModelClass());
        }
        // Set after setup rather than before, so assertInit keeps failing until the service is
        // fully initialized.
        hasInit = true;
        IKLog.i(TAG, "[init]");

        // The tracking event is sent once per successful init, after the flag is set.
        Trackers.getInstance().sendTrackData(new UserSdkInitTrackData());
    }

    /**
     * Hook read once during init; a subclass returns false to skip initThirdPlatformSdk.
     */
    public boolean shouldInitThird() {
        return true;
    }

    public void assertInit() {
        // Every delegating method below calls this first, passing hasInit and the not-initialized
        // message to Assert.isTrue.
        Assert.isTrue(hasInit, "用户SDK 未初始化，无法使用相关的功能");
    }

    public void getPhoneLoginCode(String areaCode, String phone, PhoneLoginCodeListener phoneLoginCodeListener) {
        assertInit();
        proxyService.getPhoneLoginCode(areaCode, phone, phoneLoginCodeListener);
    }

    public void getPhoneBindCode(String areaCode, String phone, PhoneBindCodeListener phoneBindCodeListener) {
        assertInit();
        proxyService.getPhoneBindCode(areaCode, phone, phoneBindCodeListener);
    }

    public void bindByWechat(String code, String wxAppId, WechatBindListener wechatBindListener) {
        assertInit();
        proxyService.bindByWechat(code, wxAppId, wechatBindListener);
    }

    public void bindByWechat(Bundle bundle, WechatBindListener wechatBindListener) {
        assertInit();
        proxyService.bindByWechat(bundle, wechatBindListener);
    }

    /**
     * force and seqId pass through unchanged; per the service contract force is 1 or 0 and seqId
     * comes from the old-phone check, so phoneReBindOldCheck runs before this.
     */
    public void getNewPhoneReBindCode(String areaCode, String phone, int force, String seqId, NewPhoneRebindCodeListener newPhoneRebindCodeListener) {
        assertInit();
        proxyService.getNewPhoneReBindCode(areaCode, phone, force, seqId, newPhoneRebindCodeListener);
    }

    public void getOldPhoneReBindCode(String areaCode, String phone, OldPhoneRebindCodeListener oldPhoneRebindCodeListener) {
        assertInit();
        proxyService.getOldPhoneReBindCode(areaCode, phone, oldPhoneRebindCodeListener);
    }

    /**
     * Per the service contract, this saves the given model immediately.
     */
    public void updateUserModelCache(T model, SaveUserModelListener saveUserModelListener) {
        assertInit();
        proxyService.updateUserModelCache(model, saveUserModelListener);
    }

    public void bindByWechatClient(WechatBindClientListener wechatBindClientListener) {
        assertInit();
        proxyService.bindByWechatClient(wechatBindClientListener);
    }

    public void phoneReBindNewCheck(String areaCode, String newPhone, String newPhoneCode, NewPhoneRebindListener newPhoneRebindListener) {
        assertInit();
        proxyService.phoneReBindNewCheck(areaCode, newPhone, newPhoneCode, newPhoneRebindListener);
    }

    public void phoneReBindOldCheck(String areaCode, String phone, String code, OldPhoneRebindListener oldPhoneRebindListener) {
        assertInit();
        proxyService.phoneReBindOldCheck(areaCode, phone, code, oldPhoneRebindListener);
    }

    public void loginByWeChat(String authData, WechatLoginListener<T> wechatLoginListener) {
        assertInit();
        proxyService.loginByWeChat(authData, wechatLoginListener);
    }

    public void loginByWeChat(Bundle bundle, WechatLoginListener<T> wechatLoginListener) {
        assertInit();
        proxyService.loginByWeChat(bundle, wechatLoginListener);
    }

    public void loginByWeChatClient(WechatLoginClientListener wechatLoginClientListener) {
        assertInit();
        proxyService.loginByWeChatClient(wechatLoginClientListener);
    }

    public void loginByQQClient(Activity activity, QQLoginClientListener<T> QQLoginClientListener) {
        assertInit();
        // The public name differs from the service method: this forwards to loginByQQ, passing
        // along the activity.
        proxyService.loginByQQ(activity, QQLoginClientListener);
    }

    public void phoneBind(String areaCode, String phone, String code, PhoneBindListener phoneBindListener) {
        assertInit();
        proxyService.phoneBind(areaCode, phone, code, phoneBindListener);
    }

    public void loginByThirdparty(
            ThirdpartyLoginListener<T> thirdpartyLoginListener,
            String platform, String appId, String openid, String code, String accessToken,
            String idToken) {
        assertInit();
        // Unlike the other login methods, the listener comes first, followed by the six credential
        // strings in the order the service takes them.
        proxyService.loginByThirdparty(thirdpartyLoginListener, platform, appId, openid, code, accessToken, idToken);
    }

    public void loginByJiguang(ThirdpartyLoginListener<T> thirdpartyLoginListener, String loginToken) {
        assertInit();
        // The Jiguang and Shanyan one-tap logins reuse the third-party login listener type.
        proxyService.loginByJiguang(thirdpartyLoginListener, loginToken);
    }

    public void loginByShanyan(ThirdpartyLoginListener<T> thirdpartyLoginListener, String appId, String accessToken) {
        assertInit();
        proxyService.loginByShanyan(thirdpartyLoginListener, appId, accessToken);
    }

    public void loginByPhone(String areaCode, String phone, String code, PhoneLoginListener<T> phoneLoginListener) {
        assertInit();
        proxyService.loginByPhone(areaCode, phone, code, phoneLoginListener);
    }

    public void visitorLogin(int type, VisitorLoginListener<T> visitorLoginListener) {
        assertInit();
        // type is passed through unchanged; its meaning is left to the service.
        proxyService.visitorLogin(type, visitorLoginListener);
    }

    public void logoff(LogoffListener logoffListener) {
        assertInit();
        proxyService.logoff(logoffListener);
    }

    public void fetchUserModel(FetchUserModelListener<T> fetchUserModelListener) {
        assertInit();
        // The result arrives through the listener; nothing is returned here.
        proxyService.fetchUserModel(fetchUserModelListener);
    }

    public void checkSession(SessionCheckListener sessionCheckListener) {
        assertInit();
        proxyService.checkSession(sessionCheckListener);
    }

    public void updatePartialUserProfile(String profileJson, UpdateUserProfileListener updateUserProfileListener) {
        assertInit();
        proxyService.updatePartialUserProfile(profileJson, updateUserProfileListener);
    }

    public void updatePartialUserProfile(Map<String, Object> params, UpdateUserProfileListener updateUserProfileListener) {
        assertInit();
        // Map overload: the params are serialized to JSON with NwGson and sent to the same service
        // method as the string overload, so a map with key "k" and value 1 is sent as {"k":1}.
        proxyService.updatePartialUserProfile(NwGson.get().toJson(params), updateUserProfileListener);
    }

    public T getUserModel() {
        assertInit();
        // Returns whatever model the service holds, typed as the subclass model T.
        return proxyService.getUserModel();
    }

    public void clearUserModel() {
        assertInit();
        proxyService.clearUserModel();
    }

    public void logout() {
        assertInit();
        // Takes no listener and, per the service contract, logs out synchronously, unlike logoff,
        // which reports through a LogoffListener.
        proxyService.logout();
    }

    public void registerUserStatusListener(LoginStateListener listener) {
        assertInit();
        // Registering and unregistering both require init, so no status listener can be added
        // before init.
        proxyService.registerUserStatusListener(listener);
    }

    public void unRegisterUserStatusListener(LoginStateListener listener) {
        assertInit();
        proxyService.unRegisterUserStatusListener(listener);
    }

    // 是否登录
    public boolean isLogin() {
        assertInit();
        return proxyService.isLogin();
    }

    // 获取Uid
    public long getUid() {
        assertInit();
        return proxyService.getUid();
    }

    // 获取Session
    public String getSession() {
        assertInit();
        // Per the service contract the session is available only once the user has logged in.
        return proxyService.getSession();
    }

    // 是否绑定手机号
    public boolean isPhoneBind() {
        assertInit();
        return proxyService.isPhoneBind();
    }

    // 是否绑定微信
    public boolean isWechatBind() {
        assertInit();
        return proxyService.isWechatBind();
    }

    // 是否安装微信客户端
    public boolean isWechatInstall() {
        assertInit();
        return proxyService.isWechatInstall();
    }

    // 是否安装QQ客户端
    public boolean isQQInstalled(Context context) {
        assertInit();
        // Unlike the WeChat check, this one needs a Context, which is forwarded to isQQInstall.
        return proxyService.isQQInstall(context);
    }

    // 获得绑定的手机号码
    public String getPhone() {
        assertInit();
        return proxyService.getPhone();
    }
}
