package com.obronix.common.user.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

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

import lib.sdk.common.user.listener.LoginStateListener;

import org.json.JSONObject;

/**
 * Contract for the user module: login, binding, profile and session operations, typed by the app's
 * user model. Most methods report through a listener and return nothing.
 */
public interface UserService<T extends NvwaUserModel> {

    /**
     * UserSDK calls this before initThirdPlatformSdk, with the same model class.
     */
    void init(Context context, Class<T> userModelClass);

    /**
     * 初始化第三方登录sdk
     */
    void initThirdPlatformSdk(Context context, Class<T> userModelClass);

    /**
     * 释放资源
     */
    void releaseLoginResource();

    /**
     * 获取手机验证码
     *
     * @param areaCode      地区区号
     * @param phone         手机号码
     * @param codeListener  监听
     */
    void getPhoneLoginCode(String areaCode, String phone, PhoneLoginCodeListener codeListener);

    /**
     * 获取绑定手机验证码
     *
     * @param areaCode      地区区号
     * @param phone         手机号码
     * @param codeListener  监听
     */
    void getPhoneBindCode(String areaCode, String phone, PhoneBindCodeListener codeListener);

    /**
     * 通过微信授权绑定微信号
     *
     * @param code      微信score code
     * @param wxAppId   微信AppID
     * @param listener  绑定监听
     */
    void bindByWechat(String code, String wxAppId, WechatBindListener listener);

    /**
     * 通过微信授权绑定微信号
     *
     * @param bundle    微信信息
     * @param listener  绑定监听
     */
    void bindByWechat(Bundle bundle, WechatBindListener listener);

    /**
     * 获取重新绑定新手机验证码
     *
     * @param areaCode      地区区号
     * @param phone         新手机号
     * @param force         是否强制换绑（1 是，0 否）
     * @param seqId         旧手机校验返回的seq_id
     * @param rebindListener  监听
     */
    void getNewPhoneReBindCode(String areaCode, String phone, int force, String seqId, NewPhoneRebindCodeListener rebindListener);

    /**
     * 获取重新绑定旧手机验证码
     *
     * @param areaCode      地区区号
     * @param phone         旧手机号
     * @param rebindListener  监听
     */
    void getOldPhoneReBindCode(String areaCode, String phone, OldPhoneRebindCodeListener rebindListener);

    /**
     * 调用该接口 会立即马上保存用户model
     *
     * @param model          用户model
     * @param saveUserModelListener    监听
     */
    void updateUserModelCache(T model, SaveUserModelListener saveUserModelListener);

    /**
     * 通过微信客户端授权绑定微信号
     *
     * @param clientListener  客户端监听
     */
    void bindByWechatClient(WechatBindClientListener clientListener);

    /**
     * 检查重新绑定新手机验证码
     *
     * @param areaCode          地区区号
     * @param newPhone          新手机号
     * @param newPhoneCode      新手机验证码
     * @param rebindListener    监听
     */
    void phoneReBindNewCheck(String areaCode, String newPhone, String newPhoneCode, NewPhoneRebindListener rebindListener);

    /**
     * 检查重新绑定旧手机验证码
     *
     * @param areaCode          地区区号
     * @param phone             旧手机号
     * @param code              验证码
     * @param rebindListener    监听
     */
    void phoneReBindOldCheck(String areaCode, String phone, String code, OldPhoneRebindListener rebindListener);

    /**
     * 通过微信授权登录
     *
     * @param authData     微信授权信息
     * @param wechatLoginListener   监听
     */
    void loginByWeChat(String authData, WechatLoginListener<T> wechatLoginListener);

    /**
     * 通过微信授权登录
     *
     * @param bundle     微信授权信息
     * @param wechatLoginListener   监听
     */
    void loginByWeChat(Bundle bundle, WechatLoginListener<T> wechatLoginListener);

    /**
     * 通过微信客户端授权登录
     *
     * @param wechatLoginClientListener   监听
     */
    void loginByWeChatClient(WechatLoginClientListener wechatLoginClientListener);

    /**
     * 通过QQ客户端授权登录
     */
    void loginByQQ(Activity activity,
                   QQLoginClientListener QQLoginClientListener);

    /**
     * 绑定手机
     *
     * @param areaCode      国家编号
     * @param phone         需要绑定手机号
     * @param verifyCode    验证码
     * @param phoneBindListener  手机绑定监听
     */
    void phoneBind(String areaCode, String phone, String verifyCode, PhoneBindListener phoneBindListener);

    /**
     * 第三方验证登录接口
     *
     * @param thirdpartyLoginListener   监听
     * @param platform    平台
     * @param appId       应用ID
     * @param openid      openid
     * @param code        授权码
     * @param accessToken access_token
     * @param idToken     id_token
     */
    void loginByThirdparty(ThirdpartyLoginListener<T> thirdpartyLoginListener
            , String platform
            , String appId
            , String openid
            , String code
            , String accessToken
            , String idToken);

    /**
     * 极光一键登录
     *
     * @param loginToken                   服务器验证
     * @param thirdpartyLoginListener   监听
     */
    void loginByJiguang(ThirdpartyLoginListener<T> thirdpartyLoginListener, String loginToken);

    /**
     * 闪验登录
     *
     * @param appId                        应用ID
     * @param accessToken                  服务器验证
     * @param thirdpartyLoginListener   监听
     */
    void loginByShanyan(ThirdpartyLoginListener<T> thirdpartyLoginListener, String appId, String accessToken);

    /**
     * 手机登录接口
     *
     * @param areaCode         地区代码
     * @param phone 手机号
     * @param verifyCode 验证码
     * @param phoneLoginListener   监听
     */
    void loginByPhone(String areaCode, String phone, String verifyCode, PhoneLoginListener<T> phoneLoginListener);

    /**
     * 匿名登录
     *
     * @param visitorLoginListener   监听
     */
    void visitorLogin(int type, VisitorLoginListener visitorLoginListener);

    /**
     * 添加登录状态监听
     *
     * @param loginStateListener   监听
     */
    void registerUserStatusListener(LoginStateListener loginStateListener);

    /**
     * 删除登录状态监听
     *
     * @param loginStateListener   监听
     */
    void unRegisterUserStatusListener(LoginStateListener loginStateListener);

    /**
     * 注销
     *
     * @param logoffListener    监听
     */
    void logoff(LogoffListener logoffListener);

    /**
     * 从服务器拉去用户信息
     *
     * @param fetchUserModelListener 监听
     */
    void fetchUserModel(FetchUserModelListener<T> fetchUserModelListener);

    /**
     * 查询sessionKey是否有效
     * @param checkListener 监听
     */
    void checkSession(SessionCheckListener checkListener);

    /**
     * 保存用户信息
     *
     * @param profileJson                用户信息json
     * @param updateUserProfileListener   监听
     */
    void updatePartialUserProfile(String profileJson, UpdateUserProfileListener updateUserProfileListener);

    /**
     * 保存用户信息
     *
     * @param profileJson                用户信息json
     * @param updateUserProfileListener   监听
     */
    void saveFlutterUserModel(String profileJson, SaveUserModelListener updateUserProfileListener);

    /**
     * 更新用户信息
     *
     * @param profileJson                用户信息json
     * @param updateUserProfileListener   监听
     */
    void updateFlutterUserProfile(String profileJson, UpdateUserProfileListener updateUserProfileListener);

    /**
     * 返回用户信息
     *
     * @return 用户信息
     */
    T getUserModel();

    /**
     * 获取绑定的手机号
     *
     * @return 手机号码
     */
    String getPhone();

    /**
     * 获取用户ID
     *
     * @return long 用户ID
     */
    long getUid();

    /**
     * UserSDK forwards its login check straight to this method.
     */
    boolean isLogin();

    /**
     * 清除用户信息
     */
    void clearUserModel();

    /**
     * 同步登出
     */
    void logout();

    /**
     * 是否绑定手机号
     *
     * @return 是否绑定手机号
     */
    boolean isPhoneBind();

    /**
     * 是否绑定微信
     *
     * @return 是否绑定微信
     */
    boolean isWechatBind();

    /**
     * 是否安装微信
     *
     * @return 是否安装微信
     */
    boolean isWechatInstall();

    /**
     * 是否安装QQ
     *
     * @param context     context
     * @return 是否安装QQ
     */
    boolean isQQInstall(Context context);

    /**
     * 获取用户session, 需要用户先登录
     *
     * @return 用户session
     */
    String getSession();

    /**
     * Receives the QQ result as a JSONObject; UserSDK does not expose this method.
     */
    void handleQQActivityResult(JSONObject obj);

    /**
     * Reports phone-binding info through a two-type Callback instead of the listener style the
     * other methods use.
     */
    void bindInfoCheck(Callback<PhoneBindInfoModel, String> phoneBindInfoCallback);
}
