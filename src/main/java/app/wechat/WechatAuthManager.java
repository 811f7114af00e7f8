/*
 * Drives WeChat sign-in and account binding through one shared manager: init reads the WeChat app
 * id and secret from manifest meta-data and creates the IWXAPI handle, and sendAuthRequest asks
 * the installed WeChat client for an authorization code tagged with a fresh random state.
 * handleLoginResponse and handleBindResponse check that state before passing the code to
 * loginByCode or bindByCode. Those two methods store the caller's listener in a field and
 * subscribe the shared loginCallback or bindCallback, which handle results on the main thread.
 * init must run before sendAuthRequest or isWechatInstalled, because both use the api field it
 * sets.
 */
package app.wechat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.SecureRandom;

import com.wellara.core.framework.IKFramework;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.api.login.WechatBindListener;
import com.obronix.common.user.api.login.WechatLoginListener;
import com.obronix.common.user.entities.RiskInfoEntity;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.trackData.UserSdkLoginTrackData;
import com.obronix.common.user.util.Assert;
import com.obronix.common.verificationlib.RiskVerificationSdk;
import com.obronix.common.verificationlib.api.VerificationCallback;
import com.obronix.common.verificationlib.api.VerificationRequest;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.ILog;

import app.user.UserBindCallback;
import app.user.UserContext;
import app.user.flutter.FlutterUserModelUtils;
import app.user.login.LoginCallbackHub;
import app.user.login.LoginManager;
import user.login.support.LoginUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * T is the user model type; setUserModelClass must be called before any result is handled, since
 * both callbacks pass userModelClass to LoginManager.getInstance.
 */
public class WechatAuthManager<T extends NvwaUserModel> {
    /**
     * Shared instance, created on the first getInstance call.
     */
    public static WechatAuthManager instance;
    public IWXAPI api;
    public String appId;
    public String appSecret;
    /**
     * Random state of the latest auth request; sendAuthRequest sets it and consumeAuthState clears
     * it on the first response, so it matches at most one response.
     */
    private String authState;
    /**
     * Listener of the latest bind; bindByCode overwrites it on each call, so bindCallback reports
     * to the most recent caller.
     */
    public WechatBindListener bindListener;
    /**
     * Only error code 0 with a non-null result counts as success: the locked current model gets
     * the new bind info, is stored back through setModel, and then the listener is told. A null
     * result maps to -10001; any other code is passed on unchanged with the server message.
     */
    public Action1<RspNvwaDefault<PhoneBindInfoModel>> bindCallback = new Action1<RspNvwaDefault<PhoneBindInfoModel>>() {
        @Override
        public void call(RspNvwaDefault<PhoneBindInfoModel> rnd) {
            if (rnd.getErrorCode() == 0) {
                PhoneBindInfoModel bindInfoEntity = rnd.getResultEntity();
                if (bindInfoEntity != null) {
                    T model = LoginManager.getInstance(userModelClass).getModelLocked();
                    model.bindInfo = bindInfoEntity.bindInfo;
                    FlutterUserModelUtils.setBindInfo(model, model.bindInfo);
                    LoginManager.getInstance(userModelClass).setModel(model);
                    bindListener.onSuccess();
                    IKLog.i(UserSDK.TAG, "[bindByWXCode] success", new Object[0]);
                    return;
                }
                bindListener.onError(new NvwaError(-10001, "服务数据异常"));
                IKLog.e(UserSDK.TAG, "[bindByWXCode] failed, errorCode = -10001, errorMessage = 服务数据异常", new Object[0]);
                return;
            }
            bindListener.onError(new NvwaError(rnd.getErrorCode(), rnd.getErrorMessage()));
            IKLog.e(UserSDK.TAG, "[bindByWXCode] failed, errorCode = " + rnd.getErrorCode() + ", errorMessage = " + rnd.getErrorMessage(), new Object[0]);
        }
    };
    /**
     * A successful response with a model is saved; success with no model reports -10001; a failure
     * reports the server code, unless it is 633, risk verification is available and the raw result
     * parses into a user model, in which case verification starts instead. A track record with
     * login type 2 and the X-Trace-Id header is sent on every branch except the 633 one.
     */
    public Action1<RspNvwaDefault<T>> loginCallback = new Action1<RspNvwaDefault<T>>() {
        @Override
        public void call(RspNvwaDefault<T> rnd) {
            UserSdkLoginTrackData data = new UserSdkLoginTrackData();
            data.login_type = "2";
            data.trace_id = rnd.headers.get("X-Trace-Id");
            if (rnd.isSuccess) {
                T nvwaUserEntity = rnd.getResultEntity();
                if (nvwaUserEntity != null) {
                    // saveUser reports to loginListener only once the fetched login result
                    // arrives; the track record sent below carries no error code in this case.
                    saveUser(nvwaUserEntity, rnd.getRawResult(), userModelClass, loginListener);
                    IKLog.i(UserSDK.TAG, "[loginByWXCode] success", new Object[0]);
                } else {
                    loginListener.onError(new NvwaError(-10001, "服务数据异常"));
                    IKLog.e(UserSDK.TAG, "[loginByWXCode] netError, errorCode = -10001, errorMessage = 服务数据异常", new Object[0]);
                    data.err_code = "-10001";
                    data.err_msg = "服务数据异常";
                }
                Trackers.getInstance().sendTrackData(data);
            } else if (rnd.getErrorCode() != 633 || !LoginUtils.isRiskVerificationAvailable()
                    || LoginUtils.parseUserModel(rnd.getRawResult(), userModelClass) == null) {
                // Example: code 633 while risk verification is unavailable still lands here and is
                // reported as 633.
                loginListener.onError(new NvwaError(rnd.getErrorCode(), rnd.getErrorMessage()));
                IKLog.e(UserSDK.TAG, "[loginByWXCode] failed, errorCode = " + rnd.getErrorCode() + ", errorMessage = " + rnd.getErrorMessage(), new Object[0]);
                data.err_code = String.valueOf(rnd.getErrorCode());
                data.err_msg = rnd.getErrorMessage();
                Trackers.getInstance().sendTrackData(data);
            } else {
                // Error 633: the account hit risk control, hand over to the verification SDK
                IKLog.e(UserSDK.TAG, "[loginByWXCode] 账号触发了风控", new Object[0]);
                // The branch condition already got a non-null model from parseUserModel for this
                // same raw result, so user.uid and user.sid can be read below.
                RiskInfoEntity riskInfo = RiskInfoEntity.fromNetResponse(rnd.getRawResult());
                NvwaUserModel user = LoginUtils.parseUserModel(rnd.getRawResult(), userModelClass);
                RiskVerificationSdk.getInstance().verify(new VerificationRequest(user.uid, user.sid, riskInfo.whiteWashName, riskInfo.eventType).withPhoneExtra(riskInfo.regin, riskInfo.encryptPhone, riskInfo.phoneText), new VerificationCallback() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailed() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    };
    /**
     * Set by loginByCode on each call and read by loginCallback and saveUser.
     */
    public WechatLoginListener loginListener;
    public Class<T> userModelClass;

    /**
     * The outer test skips the lock once the instance exists; the inner test stops two threads
     * that both saw null from each creating an instance.
     */
    public static WechatAuthManager getInstance() {
        if (instance == null) {
            synchronized (WechatAuthManager.class) {
                if (instance == null) {
                    instance = new WechatAuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * Asserts that LoginUtils reports the WeChat SDK available, then asks the api handle set by
     * init.
     */
    public boolean isWechatInstalled() {
        Assert.isTrue(LoginUtils.isWechatSdkAvailable(), "未添加微信SDK依赖，无法使用微信相关能力，请按照接入文档完成相应的配置");
        return this.api.isWXAppInstalled();
    }

    /**
     * The null check makes a second call harmless; afterwards init must run again before any
     * method that uses api.
     */
    public void release() {
        if (this.api != null) {
            this.api.detach();
            this.api = null;
        }
    }

    public void setUserModelClass(Class<T> userModelClass) {
        this.userModelClass = userModelClass;
    }

    /**
     * Returns early, leaving api null, when the SDK is absent. Otherwise reads WX_APP_ID and
     * WX_APP_SECRET from application meta-data; empty values are only logged here, but an empty
     * app id then fails the assert at the end.
     */
    public void init(Context context) {
        IKLog.i(UserSDK.TAG, "WX init start", new Object[0]);
        if (!LoginUtils.isWechatSdkAvailable()) {
            IKLog.e(UserSDK.TAG, "未引入微信sdk, 如果不需要使用微信登录能力，请忽略", new Object[0]);
            return;
        }
        boolean hasMetaData = true;
        try {
            // Without PackageManager.GET_META_DATA, metaData is always null.
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (bundle == null) {
                IKLog.e(UserSDK.TAG, "WX init metaData = null", new Object[0]);
            }
            if (bundle == null) {
                hasMetaData = false;
            }
            Assert.isTrue(hasMetaData, "请在参照接入文档在AndroidManifest.xml文件里配置微信WX_APP_ID");
            this.appId = bundle.getString("WX_APP_ID");
            if (TextUtils.isEmpty(this.appId)) {
                IKLog.e(UserSDK.TAG, "WX init appID = null", new Object[0]);
            }
            this.appSecret = bundle.getString("WX_APP_SECRET");
            if (TextUtils.isEmpty(this.appSecret)) {
                IKLog.e(UserSDK.TAG, "WX init appSecret = null", new Object[0]);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // In a debuggable build a missing package aborts init with an error; otherwise it is
            // only logged and appId keeps its earlier value, which the assert below then checks.
            if (IKFramework.getInstance().isDebuggable()) {
                throw new ExceptionInInitializerError("can't find packageName!");
            }
            IKLog.e(UserSDK.TAG, "WX init PackageManager.NameNotFoundException", new Object[0]);
        }
        Assert.isTrue(!TextUtils.isEmpty(this.appId), "请在参照接入文档在AndroidManifest.xml文件里配置微信WX_APP_ID");
        // The handle is built from the context held by UserContext rather than the passed context,
        // with signature checking off (the third argument, false).
        this.api = WXAPIFactory.createWXAPI(UserContext.getContext(), this.appId, false);
        // Routes the WeChat SDK's own log output into the app loggers.
        setupWxLog();
        IKLog.i(UserSDK.TAG, "WX init end", new Object[0]);
    }

    /**
     * Reports -10011 when WeChat is not installed and -10012 when sendReq returns false; a request
     * that is sent reports nothing here.
     */
    public void sendAuthRequest(UserBindCallback loginClientListener) {
        Assert.isTrue(LoginUtils.isWechatSdkAvailable(), "未添加微信SDK依赖，无法使用微信相关能力，请按照接入文档完成相应的配置");
        if (!isWechatInstalled()) {
            loginClientListener.onError(new NvwaError(-10011, "当前设备未安装微信客户端"));
            return;
        }
        this.api.registerApp(this.appId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A new state replaces any pending one, so a response to an earlier request no longer
        // matches.
        this.authState = newAuthState();
        req.state = this.authState;
        if (!this.api.sendReq(req)) {
            loginClientListener.onError(new NvwaError(-10012, "发送微信授权请求失败"));
        }
    }

    /**
     * Null extras are ignored without calling the listener. A state that does not match the last
     * request gives -10000; otherwise the code stored under _wxapi_sendauth_resp_token goes to
     * loginByCode.
     */
    public void handleLoginResponse(Bundle extras, WechatLoginListener<T> loginListener) {
        if (extras == null) {
            return;
        }
        if (!consumeAuthState(extras)) {
            loginListener.onError(new NvwaError(-10000, "内部异常"));
            IKLog.e(UserSDK.TAG, "[loginByWXCode] state mismatch", new Object[0]);
            return;
        }
        loginByCode(extras.getString("_wxapi_sendauth_resp_token"), loginListener);
    }

    /**
     * 16 random bytes encode to 22 URL-safe Base64 characters with no padding or line breaks, used
     * as the request's state.
     */
    private static String newAuthState() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
    }

    /**
     * Clears the stored state before comparing, so each issued state is accepted once; a second
     * call, or a call with no pending request, returns false.
     */
    private boolean consumeAuthState(Bundle extras) {
        String expected = this.authState;
        this.authState = null;
        String actual = new SendAuth.Resp(extras).state;
        return expected != null && expected.equals(actual);
    }

    /**
     * Overwrites the loginListener field, so with two logins in flight loginCallback reports both
     * results to the later listener, while stream errors still go to each call's own listener
     * captured by the lambda.
     */
    public void loginByCode(String code, WechatLoginListener<T> loginListener) {
        IKLog.i(UserSDK.TAG, "[loginByWXCode] start", new Object[0]);
        this.loginListener = loginListener;
        // Listeners hear beforeLogin before the new request is sent.
        LoginCallbackHub.getInstance().onBeforeLogin();
        // The result is observed on the main thread. A throwable in the stream is
        // reported to the listener as -10000, not as a server error.
        LoginNetManager.trilateralLogin("weixin", this.appId, "", code, "", "", null, this.userModelClass).observeOn(AndroidSchedulers.mainThread()).subscribe(this.loginCallback, throwable -> {
            loginListener.onError(new NvwaError(-10000, "内部异常"));
            throwable.printStackTrace();
            IKLog.i(UserSDK.TAG, "[loginByWXCode] throwable", new Object[0]);
        });
    }

    /**
     * A mismatched state gives -10000; otherwise the code is bound under the appId read by init.
     */
    public void handleBindResponse(Bundle extras, WechatBindListener bindListener) {
        if (!consumeAuthState(extras)) {
            bindListener.onError(new NvwaError(-10000, "内部异常"));
            IKLog.e(UserSDK.TAG, "[bindByWXCode] state mismatch", new Object[0]);
            return;
        }
        bindByCode(extras.getString("_wxapi_sendauth_resp_token"), this.appId, bindListener);
    }

    /**
     * appId comes from the parameter, not the field, so a caller may bind under another id. The
     * listener is stored for bindCallback; a stream error reports -10000 and logs the throwable's
     * message.
     */
    public void bindByCode(String code, String appId, WechatBindListener bindListener) {
        IKLog.i(UserSDK.TAG, "[bindByWXCode] start, appId = " + appId, new Object[0]);
        this.bindListener = bindListener;
        LoginNetManager.trilateralBind("weixin", appId, "", code, "").observeOn(AndroidSchedulers.mainThread()).subscribe(this.bindCallback, throwable -> {
            bindListener.onError(new NvwaError(-10000, "内部异常"));
            throwable.printStackTrace();
            IKLog.e(UserSDK.TAG, "[bindByWXCode] throwable, " + throwable.getMessage(), new Object[0]);
        });
    }

    /**
     * Stores the raw response into the model, marks it logged in, then fetches the full login
     * result for its uid. The login listener hears the outcome only from that fetch.
     */
    public final void saveUser(T userModel, String rawData, Class<T> userModelClass, WechatLoginListener loginListener) {
        FlutterUserModelUtils.storeDataField(userModel, rawData);
        LoginManager.getInstance(userModelClass).onLogin(userModel);
        LoginManager.getInstance(userModelClass).fetchLoginResult(userModel.uid, new FetchUserModelListener<T>() {

            @Override
            public void onNewData(T newModel) {
                loginListener.onNewData(newModel);
                // Listeners hear afterLogin only after the listener has received the new
                // model.
                LoginCallbackHub.getInstance().onAfterLogin();
            }

            @Override
            public void onError(NvwaError error) {
                // A fetch failure passes a copy of the error on and clears the login set by
                // onLogin above, so no half-finished login remains.
                loginListener.onError(new NvwaError(error.errorCode, error.errorMessage));
                LoginManager.getInstance(userModelClass).clearLogin();
            }
        });
    }

    public final void setupWxLog() {
        com.tencent.mm.opensdk.utils.Log.setLogImpl(new ILog() {

            @Override
            public void v(String tag, String msg) {
                // Verbose messages go straight to android.util.Log; every other level goes through
                // IKLog.
                Log.v(tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                IKLog.i(tag, msg, new Object[0]);
            }

            @Override
            public void d(String tag, String msg) {
                IKLog.d(tag, msg, new Object[0]);
            }

            @Override
            public void w(String tag, String msg) {
                IKLog.w(tag, msg, new Object[0]);
            }

            @Override
            public void e(String tag, String msg) {
                IKLog.e(tag, msg, new Object[0]);
            }
        });
    }
}
