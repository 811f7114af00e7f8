/*
 * Runs the phone-number flows against the user backend: getting SMS codes, phone login, binding a
 * phone to the logged-in account, and the two-step rebind (old number, then new number), plus
 * account logoff and session checks. Each code request stores the server's request_id in
 * codeSourceIds under its own key, and the matching login, bind or check call later sends that id
 * back, so a code must be requested before it is used. Every number goes out RSA-encrypted through
 * encryptPhone. Results reach the caller only through the listener passed in, and successful
 * logins, binds and session checks write to the shared LoginManager state.
 */
package app.login.risk;

import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.api.BaseLoginExec;
import com.obronix.common.user.api.Callback;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.SessionCheckListener;
import com.obronix.common.user.api.SessionCheckRespondModel;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.api.login.LogoffListener;
import com.obronix.common.user.api.login.NewPhoneRebindCodeListener;
import com.obronix.common.user.api.login.NewPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindCodeListener;
import com.obronix.common.user.api.login.OldPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindRespondModel;
import com.obronix.common.user.api.login.PhoneBindCodeListener;
import com.obronix.common.user.api.login.PhoneBindListener;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;
import com.obronix.common.user.api.login.PhoneLoginListener;
import com.obronix.common.user.entities.RiskInfoEntity;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.phone.bean.PhoneCodeRespondModel;
import com.obronix.common.user.trackData.UserSdkChecksessionTrackData;
import com.obronix.common.user.trackData.UserSdkLoginGetPhoneCodeTrackData;
import com.obronix.common.user.trackData.UserSdkLoginTrackData;
import com.obronix.common.user.trackData.UserSdkLogoffTrackData;
import com.obronix.common.verificationlib.RiskVerificationSdk;
import com.obronix.common.verificationlib.api.VerificationRequest;

import app.common.crypto.encoding.Base64Utils;
import app.common.crypto.rsa.RsaUtils;
import app.user.UserContext;
import app.user.flutter.FlutterUserModelUtils;
import app.user.login.LoginCallbackHub;
import app.user.login.LoginManager;
import user.login.support.LoginUtils;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * 手机号相关的登录、绑定、重绑定，以及注销与会话检查
 */
public class PhoneLoginExec<T extends NvwaUserModel> extends BaseLoginExec {

    /**
     * 用于保存 登录、绑定、重绑定 时获取验证码的返回值中的 request_id
     * key: 用于区分 login、bind、rebind
     * value: request_id
     */
    public Map<String, String> codeSourceIds = new HashMap<>();
    /**
     * Public and mutable, so other code can replace or read the shared object directly without
     * going through getInstance.
     */
    public static PhoneLoginExec instance;

    /**
     * Returns the request_id saved by the matching code request, or "" when no code of that kind
     * has been requested yet. Callers still send "" to the server in that case.
     */
    public final String getCodeSourceId(String codeType) {
        if (codeSourceIds.containsKey(codeType)) {
            return codeSourceIds.get(codeType);
        } else {
            return "";
        }
    }

    /**
     * Empties the request_id map and then drops the map itself, so every stored request_id is
     * discarded.
     */
    @Override
    public void release() {
        if (null != codeSourceIds) {
            codeSourceIds.clear();
            codeSourceIds = null;
        }
    }

    /**
     * Lazily creates one shared raw-typed object, taking the class lock only while the field is
     * still null.
     */
    public static PhoneLoginExec getInstance() {
        if (instance == null) {
            synchronized (PhoneLoginExec.class) {
                if (instance == null) {
                    instance = new PhoneLoginExec();
                }
            }
        }
        return instance;
    }

    /**
     * 手机号快速登录 - 获取验证码
     */
    public void requestPhoneLoginCode(String areaCode, String onlyPhoneNum,
                                       final PhoneLoginCodeListener listener) {
        IKLog.i(UserSDK.TAG, "[getPhoneLoginCode] start, areaCode = " + areaCode
                + ", onlyPhoneNum = " + onlyPhoneNum, new Object[0]);
        // The area code is checked before the number, so input with both empty fails with -10031
        // only. Each failure returns at once and sends no request.
        if (TextUtils.isEmpty(areaCode)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            return;
        }

        // Start time for the tracked request duration, which is measured in milliseconds up to the
        // moment the response arrives.
        long sendTime = System.currentTimeMillis();
        areaCode = stripPlusSign(areaCode);

        // Only this code request and the other code requests strip the plus sign before calling
        // encryptPhone. The login, bind and check calls pass the raw area code, and encryptPhone
        // strips it again itself.
        LoginNetManager.sendPhoneLoginCode(encryptPhone(areaCode, onlyPhoneNum), areaCode).subscribe(
                rnd -> {
                    UserSdkLoginGetPhoneCodeTrackData track = new UserSdkLoginGetPhoneCodeTrackData();
                    track.duration = (System.currentTimeMillis() - sendTime) + "";
                    track.trace_id = rnd.headers.get("X-Trace-Id");
                    if (rnd.isSuccess) {
                        // A later code request of the same kind overwrites this id, so phoneLogin
                        // always sends the id from the most recent successful code request.
                        codeSourceIds.put("code_source_phone_login",
                                rnd.getResultEntity().request_id);
                        listener.onSuccess();
                        IKLog.i(UserSDK.TAG, "[getPhoneLoginCode] success", new Object[0]);
                    } else {//网络
                        listener.onError(new NvwaError(rnd.getErrorCode(), rnd.getErrorMessage()));
                        IKLog.e(UserSDK.TAG, "[getPhoneLoginCode] netError, errorCode = "
                                + rnd.getErrorCode() + ", errorMessage = " + rnd.getErrorMessage(), new Object[0]);
                        track.err_code = rnd.getErrorCode() + "";
                        track.err_msg = rnd.getErrorMessage();
                    }
                    // Tracking is sent for both success and server error, but the throwable
                    // handler below sends none.
                    Trackers.getInstance().sendTrackData(track);
                }, throwable -> {
                    throwable.printStackTrace();
                    // Any transport or parsing failure reaches the listener as -10000, and the
                    // throwable's own message is dropped.
                    listener.onError(new NvwaError(-10000, "内部异常"));
                    IKLog.e(UserSDK.TAG, "[getPhoneLoginCode] throwable, errorCode = -10000, errorMessage = 内部异常",
                            new Object[0]);
                });
    }

    /**
     * -----------------------------------------绑定-----------------------------------------------
     */

    /**
     * 绑定手机号 - 获取验证码
     */
    public void requestPhoneBindCode(String areaCode, String onlyPhoneNum,
                                     final PhoneBindCodeListener listener) {
        IKLog.i(UserSDK.TAG, "[getPhoneBindCode] start, areaCode = " + areaCode
                + ", onlyPhoneNum = " + onlyPhoneNum, new Object[0]);
        if (TextUtils.isEmpty(areaCode)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[getPhoneBindCode] areaCode = null", new Object[0]);
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[getPhoneBindCode] onlyPhoneNum = null", new Object[0]);
            return;
        }

        // For example, "+86" or "＋86" becomes "86" before it is sent on its own and folded into
        // the encrypted number.
        areaCode = stripPlusSign(areaCode);

        LoginNetManager.sendPhoneBindCode(encryptPhone(areaCode, onlyPhoneNum), areaCode)
                .subscribe(new Action1<RspNvwaDefault<PhoneCodeRespondModel>>() {
            @Override
            public void call(RspNvwaDefault<PhoneCodeRespondModel> rnd) {
                // The stored id is read back by phoneBind under the same key.
                if (rnd.isSuccess) {
                    codeSourceIds.put("code_source_phone_bind",
                            rnd.getResultEntity().request_id);
                    listener.onSuccess();
                    IKLog.i(UserSDK.TAG, "[getPhoneBindCode] success", new Object[0]);
                } else {//网络
                    listener.onError(new NvwaError(rnd.getErrorCode(), rnd.getErrorMessage()));
                    IKLog.e(UserSDK.TAG, "[getPhoneBindCode] failed, errorCode = " + rnd.getErrorCode()
                            + ", errorMessage = " + rnd.getErrorMessage(), new Object[0]);
                }
            }
        }, new Action1<Throwable>() {//网络
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                listener.onError(new NvwaError(-10000, "内部异常"));
                IKLog.e(UserSDK.TAG, "[getPhoneBindCode] throwable, " + throwable.getMessage(), new Object[0]);
            }
        });
    }

    /**
     * 已绑定用户重绑新手机号 - 获取旧手机验证码
     *
     * @param uid 旧手机号对应的UID
     */
    public void requestOldPhoneRebindCode(String areaCode, String onlyPhoneNum,
                                          long uid, final OldPhoneRebindCodeListener listener) {
        IKLog.i(UserSDK.TAG, "[getOldPhoneReBindCode] start, areaCode = " + areaCode
                + ", onlyPhoneNum = " + onlyPhoneNum, new Object[0]);
        if (TextUtils.isEmpty(areaCode)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[getOldPhoneReBindCode] areaCode = null", new Object[0]);
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[getOldPhoneReBindCode] onlyPhoneNum = null", new Object[0]);
            return;
        }
        areaCode = stripPlusSign(areaCode);

        // The argument order here differs from the bind-code call: area code first, then the
        // encrypted number, then the uid.
        LoginNetManager.sendOldPhoneRebindCode(areaCode, encryptPhone(areaCode, onlyPhoneNum), uid)
                .subscribe(new Action1<RspNvwaDefault<PhoneCodeRespondModel>>() {
            @Override
            public void call(RspNvwaDefault<PhoneCodeRespondModel> rnd) {
                if (rnd.isSuccess) {
                    // The stored id is later read back by checkOldPhoneRebind.
                    codeSourceIds.put("code_source_old_phone_rebind",
                            rnd.getResultEntity().request_id);
                    listener.onSuccess();
                    IKLog.i(UserSDK.TAG, "[getOldPhoneReBindCode] success", new Object[0]);
                } else {
                    listener.onError(new NvwaError(rnd.getErrorCode(), rnd.getErrorMessage()));
                    IKLog.e(UserSDK.TAG, "[getOldPhoneReBindCode] failed, errorCode = "
                            + rnd.getErrorCode() + ", errorMessage = " + rnd.getErrorMessage(), new Object[0]);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                listener.onError(new NvwaError(-10000, "内部异常"));
                IKLog.e(UserSDK.TAG, "[getOldPhoneReBindCode] throwable, " + throwable.getMessage(), new Object[0]);
            }
        });
    }

    /**
     * 已绑定用户重绑新手机号 - 获取新手机验证码
     *
     * @param uid 待重绑手机号对应的UID
     */
    public void requestNewPhoneRebindCode(String areaCode, String onlyPhoneNum,
                                          long uid, int force, String seqId, final NewPhoneRebindCodeListener listener) {
        IKLog.i(UserSDK.TAG, "[getNewPhoneReBindCode] start, areaCode = " + areaCode
                + ", onlyPhoneNum = " + onlyPhoneNum, new Object[0]);
        if (TextUtils.isEmpty(areaCode)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[getNewPhoneReBindCode] areaCode = null", new Object[0]);
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[getNewPhoneReBindCode] onlyPhoneNum = null", new Object[0]);
            return;
        }
        areaCode = stripPlusSign(areaCode);

        // force and seqId are passed through unchanged with the new number; this method does not
        // check them.
        LoginNetManager.sendNewPhoneRebindCode(areaCode,
                        encryptPhone(areaCode, onlyPhoneNum), uid, force, seqId)
                .subscribe(new Action1<RspNvwaDefault<PhoneCodeRespondModel>>() {
            @Override
            public void call(RspNvwaDefault<PhoneCodeRespondModel> rnd) {
                if (rnd.isSuccess) {
                    // The stored id is later read back by checkNewPhoneRebind, so the new-number
                    // code must be requested before that check.
                    codeSourceIds.put("code_source_new_phone_rebind",
                            rnd.getResultEntity().request_id);
                    listener.onSuccess();
                    IKLog.i(UserSDK.TAG, "[getNewPhoneReBindCode] success", new Object[0]);
                } else {
                    listener.onError(new NvwaError(rnd.getErrorCode(), rnd.getErrorMessage()));
                    IKLog.e(UserSDK.TAG, "[getNewPhoneReBindCode] failed, errorCode = " + rnd.getErrorCode()
                            + ", errorMessage = " + rnd.getErrorMessage(), new Object[0]);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                listener.onError(new NvwaError(-10000, "内部异常"));
                IKLog.e(UserSDK.TAG, "[getNewPhoneReBindCode] throwable, " + throwable.getMessage(), new Object[0]);
            }
        });
    }

    /**
     * 手机号快速登录
     */
    public void phoneLogin(String areaCode, String onlyPhoneNum, String code,
                           final Class<T> modelClass,
                           final PhoneLoginListener listener) {
        IKLog.i(UserSDK.TAG, "[phoneLogin] start, areaCode = " + areaCode + ", onlyPhoneNum = " + onlyPhoneNum,
                new Object[0]);
        if (TextUtils.isEmpty(areaCode)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            return;
        }

        // Listeners hear beforeLogin before the login request is sent, even when the login later
        // fails.
        LoginCallbackHub.getInstance().onBeforeLogin();
        long sendTime = System.currentTimeMillis();
        // The area code goes to the server only inside the encrypted number. The request_id comes
        // from the last requestPhoneLoginCode call, or is "" if that call never succeeded.
        LoginNetManager.phoneLogin(encryptPhone(areaCode, onlyPhoneNum),
                code, getCodeSourceId("code_source_phone_login"), modelClass).subscribe(
                rnd -> {
                    UserSdkLoginTrackData track = new UserSdkLoginTrackData();
                    track.login_type = "1";
                    track.duration = (System.currentTimeMillis() - sendTime) + "";
                    track.trace_id = rnd.headers.get("X-Trace-Id");
                    if (rnd.isSuccess) {
                        // A success flag with no parsed user model is reported as -10001, and the
                        // login state is not touched.
                        if (rnd.getResultEntity() != null) {
                            saveLoginResult(rnd.getResultEntity(), rnd.getRawResult(), modelClass, listener);
                            IKLog.i(UserSDK.TAG, "[phoneLogin] success", new Object[0]);
                        } else {
                            listener.onError(new NvwaError(-10001, "服务数据异常"));
                            IKLog.e(UserSDK.TAG, "[phoneLogin] netError, errorCode = -10001, errorMessage = 服务数据异常",
                                    new Object[0]);
                            track.err_code = "-10001";
                            track.err_msg = "服务数据异常";
                        }
                        // Tracking for both success cases is sent here, before the user-model
                        // fetch in saveLoginResult finishes, so its duration covers only the login
                        // request.
                        Trackers.getInstance().sendTrackData(track);
                    }
                    // 触发风控态; a 633 without the user to verify is a plain error
                    else if (633 == rnd.getErrorCode() && LoginUtils.isRiskVerificationAvailable()
                            && LoginUtils.parseUserModel(rnd.getRawResult(), modelClass) != null) {
                        IKLog.e(UserSDK.TAG, "[phoneLogin] 触发了风控", new Object[0]);

                        // The raw response is parsed twice: once for the risk details, and once
                        // for the user model whose non-null result the branch condition already
                        // checked.
                        RiskInfoEntity entity = RiskInfoEntity.fromNetResponse(rnd.getRawResult());
                        NvwaUserModel user = LoginUtils.parseUserModel(rnd.getRawResult(), modelClass);

                        // The risk SDK gets the uid, the sid, the risk fields and the phone
                        // extras. The callback carries the listener, the response and the unsent
                        // track, so the caller hears the final result only through that callback.
                        RiskVerificationSdk.getInstance().verify(
                                new VerificationRequest(user.uid, user.sid, entity.whiteWashName, entity.eventType)
                                        .withPhoneExtra(entity.regin, entity.encryptPhone, entity.phoneText),
                                new RiskVerificationCallback(
                                        PhoneLoginExec.this, user,
                                        rnd, modelClass,
                                        listener, track
                                )
                        );
                    } else {//其他情况
                        // Reached for any failure other than one the risk branch handles,
                        // including a 633 when risk verification is unavailable. The server's code
                        // and message pass through unchanged.
                        listener.onError(new NvwaError(rnd.getErrorCode(), rnd.getErrorMessage()));
                        IKLog.e(UserSDK.TAG, "[phoneLogin] failed", new Object[0]);
                        track.err_code = rnd.getErrorCode() + "";
                        track.err_msg = rnd.getErrorMessage();
                        Trackers.getInstance().sendTrackData(track);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        listener.onError(new NvwaError(-10000, "内部异常"));
                        IKLog.e(UserSDK.TAG, "[phoneLogin] throwable, errorCode = -10000, errorMessage = 内部异常",
                                new Object[0]);
                    }
                });
    }

    /**
     * Finishes a login by storing the Flutter data, registering the user with LoginManager, and
     * then fetching the full user model. The listener gets either onNewData or onError from the
     * fetch, never both.
     */
    public final void saveLoginResult(T userModel, String rawResult,
                                      Class<T> modelClass,
                                      PhoneLoginListener listener) {
        // Flutter 数据的处理, 先于登录数据更新存储
        FlutterUserModelUtils.storeDataField(userModel, rawResult);
        //存储新用户信息并进一步获取新用户相关信息并更新存储
        LoginManager.getInstance(modelClass).onLogin(userModel);
        // The uid is read after onLogin, so the fetch uses whatever uid LoginManager holds once
        // the new model has been stored.
        LoginManager.getInstance(modelClass).fetchLoginResult(LoginManager.getInstance(modelClass).getUid(), new FetchUserModelListener<T>() {
            @Override
            public void onNewData(T userModel) {
                listener.onNewData(userModel);
                // Listeners hear afterLogin only after the full user model has reached the
                // listener.
                LoginCallbackHub.getInstance().onAfterLogin();
            }

            @Override
            public void onError(NvwaError error) {
                // If the fetch fails, the login just stored is cleared, so the caller never stays
                // half logged in. onAfterLogin is not fired in that case.
                listener.onError(new NvwaError(error.errorCode, error.errorMessage));
                LoginManager.getInstance(modelClass).clearLogin();
            }
        });
    }

    /**
     * 绑定手机号（已登录状态）
     *
     * @param code 验证码
     */
    public void phoneBind(String areaCode, String onlyPhoneNum, String code,
                          long uid, final Class<T> modelClass,
                          final PhoneBindListener listener) {
        IKLog.i(UserSDK.TAG, "[phoneBind] start, areaCode = " + areaCode + ", onlyPhoneNum = " + onlyPhoneNum,
                new Object[0]);
        if (TextUtils.isEmpty(areaCode)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[phoneBind] areaCode = null", new Object[0]);
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[phoneBind] onlyPhoneNum = null", new Object[0]);
            return;
        }

        //已登录状态下绑定，需检测登录状态
        LoginNetManager.phoneBind(encryptPhone(areaCode, onlyPhoneNum), code,
                        getCodeSourceId("code_source_phone_bind"), uid)
                .subscribe(new Action1<RspNvwaDefault<PhoneBindInfoModel>>() {
            @Override
            public void call(RspNvwaDefault<PhoneBindInfoModel> rnd) {
                // Checked before success or failure is looked at, so if the user logged out or
                // switched accounts meanwhile the listener gets no callback at all.
                if (!LoginManager.getInstance(modelClass).isLogin()
                        || uid != LoginManager.getInstance(modelClass).getUid()) {
                    //绑定时用户已经切换或已经退出登录，则取消绑定
                    return;
                }
                if (rnd.isSuccess) {
                    PhoneBindInfoModel phoneBindInfoModel = rnd.getResultEntity();
                    if (phoneBindInfoModel != null) {
                        // Only the bindInfo of the current model is replaced. The change is
                        // mirrored to the Flutter data before setModel saves the model back.
                        T model = LoginManager.getInstance(modelClass).getModelLocked();
                        model.bindInfo = phoneBindInfoModel.bindInfo;

                        // Flutter 相关数据处理
                        FlutterUserModelUtils.setBindInfo(model, model.bindInfo);
                        LoginManager.getInstance(modelClass).setModel(model);
                        listener.onSuccess();
                        IKLog.i(UserSDK.TAG, "[phoneBind] success", new Object[0]);
                    } else {
                        // A success flag with an empty body is reported as -10001, and the stored
                        // model stays unchanged.
                        listener.onError(new NvwaError(-10001, "服务数据异常"));
                        IKLog.e(UserSDK.TAG, "[phoneBind] failed, errorCode = -10001, errorMessage = 服务数据异常",
                                new Object[0]);
                    }
                } else {
                    listener.onError(new NvwaError(rnd.getErrorCode(), rnd.getErrorMessage()));
                    IKLog.e(UserSDK.TAG, "[phoneBind] failed, errorCode = " + rnd.getErrorCode()
                            + ", errorMessage = " + rnd.getErrorMessage(), new Object[0]);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Unlike the response path, a throwable is reported even when the user has since
                // logged out or switched accounts.
                listener.onError(new NvwaError(-10000, "内部异常"));
                throwable.printStackTrace();
                IKLog.e(UserSDK.TAG, "[phoneBind] throwable, " + throwable.getMessage(), new Object[0]);
            }
        });
    }

    /**
     * 已绑定手机号的客户重绑新手机号 - 验证旧手机验证码
     */
    public void checkOldPhoneRebind(String areaCode, String onlyPhoneNum, String code,
                                    long uid, final OldPhoneRebindListener listener) {
        IKLog.i(UserSDK.TAG, "[phoneReBindOldCheck] start, areaCode = " + areaCode + ", onlyPhoneNum = " +
                onlyPhoneNum, new Object[0]);
        if (TextUtils.isEmpty(areaCode)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[phoneReBindOldCheck] areaCode = null", new Object[0]);
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[phoneReBindOldCheck] onlyPhoneNum = null", new Object[0]);
            return;
        }

        // No login-state guard here: a successful check only passes the server's result on and
        // changes no local state.
        LoginNetManager.checkOldPhoneRebind(uid, code,
                        getCodeSourceId("code_source_old_phone_rebind"),
                        encryptPhone(areaCode, onlyPhoneNum))
                .subscribe(new Action1<RspNvwaDefault<OldPhoneRebindRespondModel>>() {
            @Override
            public void call(RspNvwaDefault<OldPhoneRebindRespondModel> rnd) {
                if (rnd.isSuccess) {
                    // The result entity is handed over without a null check, so the listener may
                    // receive null on success.
                    listener.onNewData(rnd.getResultEntity());
                    IKLog.i(UserSDK.TAG, "[phoneReBindOldCheck] success", new Object[0]);
                } else {
                    listener.onError(new NvwaError(rnd.getErrorCode(), rnd.getErrorMessage()));
                    IKLog.e(UserSDK.TAG, "[phoneReBindOldCheck] failed, errorCode = " + rnd.getErrorCode()
                            + ", errorMessage = " + rnd.getErrorMessage(), new Object[0]);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                listener.onError(new NvwaError(-10000, "内部异常"));
                throwable.printStackTrace();
                IKLog.e(UserSDK.TAG, "[phoneReBindOldCheck] throwable, " + throwable.getMessage(), new Object[0]);
            }
        });
    }

    /**
     * 已绑定手机号的客户重绑新手机号 - 验证新手机验证码
     */
    public void checkNewPhoneRebind(String areaCode, String onlyPhoneNum, String code,
                                    long uid, final Class<T> modelClass, final NewPhoneRebindListener listener) {
        IKLog.i(UserSDK.TAG, "[phoneReBindNewCheck] start, areaCode = " + areaCode + ", onlyPhoneNum = " +
                onlyPhoneNum, new Object[0]);
        if (TextUtils.isEmpty(areaCode)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[phoneReBindNewCheck] areaCode = null", new Object[0]);
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[phoneReBindNewCheck] onlyPhoneNum = null", new Object[0]);
            return;
        }
        LoginNetManager.checkNewPhoneRebind(uid, code,
                        getCodeSourceId("code_source_new_phone_rebind"),
                        encryptPhone(areaCode, onlyPhoneNum))
                .subscribe(new Action1<RspNvwaDefault<PhoneBindInfoModel>>() {
            @Override
            public void call(RspNvwaDefault<PhoneBindInfoModel> rnd) {
                // Same guard as phoneBind: a response for a user who has logged out or been
                // replaced is dropped without notifying the listener.
                if (!LoginManager.getInstance(modelClass).isLogin()
                        || uid != LoginManager.getInstance(modelClass).getUid()) {
                    //绑定时用户已经切换或已经退出登录，则取消绑定
                    return;
                }
                if (rnd.isSuccess) {
                    PhoneBindInfoModel phoneBindInfoModel = rnd.getResultEntity();
                    if (phoneBindInfoModel != null) {
                        // As in phoneBind, the new bindInfo replaces the old one on the current
                        // model, which is then stored again.
                        T model = LoginManager.getInstance(modelClass).getModelLocked();
                        model.bindInfo = phoneBindInfoModel.bindInfo;
                        // Flutter 相关数据处理
                        FlutterUserModelUtils.setBindInfo(model, model.bindInfo);
                        LoginManager.getInstance(modelClass).setModel(model);
                        listener.onSuccess();
                        IKLog.i(UserSDK.TAG, "[phoneReBindNewCheck] success", new Object[0]);
                    } else {
                        listener.onError(new NvwaError(-10001, "服务数据异常"));
                        IKLog.e(UserSDK.TAG, "[phoneReBindNewCheck] failed, errorCode = -10001, errorMessage = 服务数据异常",
                                new Object[0]);
                    }
                } else {
                    listener.onError(new NvwaError(rnd.getErrorCode(), rnd.getErrorMessage()));
                    IKLog.e(UserSDK.TAG, "[phoneReBindNewCheck] failed, errorCode = " + rnd.getErrorCode()
                            + ", errorMessage = " + rnd.getErrorMessage(), new Object[0]);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                listener.onError(new NvwaError(-10000, "内部异常"));
                throwable.printStackTrace();
                IKLog.e(UserSDK.TAG, "[phoneReBindNewCheck] throwable, " + throwable.getMessage(), new Object[0]);
            }
        });
    }

    public void handlePhoneBindInfo(final Callback<PhoneBindInfoModel, String> callback) {
    }

    /**
     * 注销账号
     */
    public void logoff(final Class<T> modelClass, final LogoffListener listener) {
        IKLog.i(UserSDK.TAG, "[logoff] start", new Object[0]);

        long sendTime = System.currentTimeMillis();
        // No arguments are sent, so the server has to identify the account from the current
        // session.
        LoginNetManager.logoff().subscribe(
                rnd -> {
                    UserSdkLogoffTrackData track = new UserSdkLogoffTrackData();
                    track.duration = (System.currentTimeMillis() - sendTime) + "";
                    track.trace_id = rnd.headers.get("X-Trace-Id");
                    if (rnd.isSuccess) {
                        // Local login state is cleared before the listener hears of success, so
                        // listeners already see a logged-out state.
                        LoginManager.getInstance(modelClass).clearLogin();
                        listener.onSuccess();
                        IKLog.i(UserSDK.TAG, "[logoff] success", new Object[0]);
                    } else {
                        listener.onError(new NvwaError(rnd.getErrorCode(), rnd.getErrorMessage()));
                        IKLog.i(UserSDK.TAG, "[logoff] netError, errorCode = "
                                + rnd.getErrorCode() + ", errorMessage = " + rnd.getErrorMessage(), new Object[0]);
                        track.err_code = rnd.getErrorCode() + "";
                        track.err_msg = rnd.getErrorMessage();
                    }
                    Trackers.getInstance().sendTrackData(track);
                }, throwable -> {
                    // Throwables are reported as -10000 but produce no tracking, unlike server
                    // errors.
                    listener.onError(new NvwaError(-10000, "内部异常"));
                    throwable.printStackTrace();
                    IKLog.i(UserSDK.TAG, "[logoff] throwable, errorCode = -10000, errorMessage = 内部异常",
                            new Object[0]);
                });
    }

    /**
     * 查询当前用户在线状态
     */
    public void checkSession(String sid, final Class<T> modelClass, final SessionCheckListener listener) {
        IKLog.i(UserSDK.TAG, "[sessionCheck] start", new Object[0]);

        long sendTime = System.currentTimeMillis();
        // The sid is passed in by the caller rather than read from LoginManager.
        LoginNetManager.checkSession(sid).subscribe(
                rnd -> {
                    UserSdkChecksessionTrackData track = new UserSdkChecksessionTrackData();
                    track.duration = (System.currentTimeMillis() - sendTime) + "";
                    track.trace_id = rnd.headers.get("X-Trace-Id");
                    if (rnd.isSuccess) {
                        SessionCheckRespondModel model = rnd.getResultEntity();
                        // Success with no body or an empty sid is treated as failure with code
                        // 604, and the stored sid stays as it was.
                        if (model != null && !TextUtils.isEmpty(model.sid)) {
                            String newSid = model.sid;
                            // The returned sid is stored and mirrored to Flutter even when the
                            // session is reported invalid.
                            LoginManager.getInstance(modelClass).setSid(newSid);

                            // Flutter 数据更新
                            NvwaUserModel userModel = LoginManager.getInstance(modelClass).getModelLocked();
                            FlutterUserModelUtils.setSid(userModel, newSid);

                            listener.onNewData(rnd.getResultEntity());
                            // An invalid session is reported to the listener as new data first,
                            // then the hub reports the session expired.
                            if (!model.valid) {
                                LoginCallbackHub.getInstance().onSessionExpired();
                                track.sid_valid = "0";
                            } else {
                                track.sid_valid = "1";
                            }
                            IKLog.i(UserSDK.TAG, "[sessionCheck] success, valid = "
                                    + model.valid, new Object[0]);
                        } else {
                            // The 604 error carries an empty message, and its track marks the
                            // session invalid.
                            listener.onError(new NvwaError(604, ""));
                            IKLog.e(UserSDK.TAG, "[sessionCheck] failed, errorCode = 604", new Object[0]);
                            track.err_code = "604";
                            track.err_msg = "";
                            track.sid_valid = "0";
                        }
                        Trackers.getInstance().sendTrackData(track);
                    } else {
                        listener.onError(new NvwaError(rnd.getErrorCode(), rnd.getErrorMessage()));
                        IKLog.e(UserSDK.TAG, "[sessionCheck] failed, errorCode = "
                                + rnd.getErrorCode() + ", errorMessage = " + rnd.getErrorMessage(), new Object[0]);
                        track.err_code = rnd.getErrorCode() + "";
                        track.err_msg = rnd.getErrorMessage();
                        // Server errors also mark the session invalid in tracking, though no local
                        // state changes.
                        track.sid_valid = "0";
                        Trackers.getInstance().sendTrackData(track);
                    }
                }, throwable -> {
                    // A throwable leaves the session state untouched and sends no tracking.
                    listener.onError(new NvwaError(-10000, "内部异常"));
                    throwable.printStackTrace();
                    IKLog.e(UserSDK.TAG, "[sessionCheck] failed, errorCode = -10000, errorMessage = 内部异常",
                            new Object[0]);
                });
    }


    /**
     * 去除国家代码中的"+"号（含全角"＋"）
     */
    public final String stripPlusSign(String areaCode) {
        // Every plus sign is removed, ASCII or full-width, wherever it appears in the string, so
        // "+8＋6" becomes "86". Spaces stay. A null or empty value is returned as it is.
        if (!TextUtils.isEmpty(areaCode)) {
            if (areaCode.contains("+")) {
                areaCode = areaCode.replace("+", "");
            }
            if (areaCode.contains("＋")) {
                areaCode = areaCode.replace("＋", "");
            }
        }
        return areaCode;
    }


    /**
     * 对手机号加密
     */
    public final String encryptPhone(String areaCode, String phoneNumber) {
        // Builds the plaintext from the area code and the number, RSA-encrypts its UTF-8 bytes
        // with the bundled public key, and returns the ciphertext as Base64.
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = phoneNumber.replace(" ", "");
            // For example, area code "+86" and number "12 345" give the plaintext "8612345",
            // because plus signs and all spaces in the number are removed first.
            String code = stripPlusSign(areaCode) + phoneNumber;
            try {
                // The public key is loaded from the app assets on every call; loadPublicKey closes
                // the stream opened here.
                InputStream certInputStream = UserContext.getContext().getResources().getAssets().open("rsa_public_key.pem");
                PublicKey publicKey = RsaUtils.loadPublicKey(certInputStream);
                byte[] encrypted = RsaUtils.encrypt(code.getBytes(Charset.forName("UTF-8")), publicKey);
                code = Base64Utils.encode(encrypted);

            } catch (Exception e) {
                e.printStackTrace();
                // Unencrypted, the number is not sent at all: the request goes without it.
                code = null;
            }

            // This is null when reading the key or encrypting fails, and the callers pass that
            // value on without checking it.
            return code;
        }
        // An empty or null number is returned as it is, without encryption. The public callers
        // check for this case themselves and never reach it.
        return phoneNumber;

    }
}
