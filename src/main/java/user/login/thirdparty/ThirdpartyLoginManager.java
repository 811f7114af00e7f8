/*
 * Runs third-party logins (any platform, jiguang or shanyan) through one process-wide instance.
 * Each entry point stores the platform and listener in fields, signals beforeLogin, and subscribes
 * the shared callback to a network request observed on the main thread. callback maps the platform
 * to a tracking login type. It then saves the user and fetches the full login result, starts risk
 * verification for error 633, or reports the error. Because platform and listener are fields, a
 * second login started before the first response arrives overwrites them for both. modelClass from
 * setModelClass is passed to every request and parse.
 */
package user.login.thirdparty;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.api.login.ThirdpartyLoginListener;
import com.obronix.common.user.entities.RiskInfoEntity;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.trackData.UserSdkLoginTrackData;
import com.obronix.common.verificationlib.RiskVerificationSdk;
import com.obronix.common.verificationlib.api.VerificationCallback;
import com.obronix.common.verificationlib.api.VerificationRequest;

import app.user.flutter.FlutterUserModelUtils;
import app.user.login.LoginCallbackHub;
import app.user.login.LoginManager;
import user.login.support.LoginUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ThirdpartyLoginManager<T extends NvwaUserModel> {

  public String platform;
  public Class<T> modelClass;
  public ThirdpartyLoginListener listener;

  public static ThirdpartyLoginManager instance;

  /**
   * Lazily builds the one shared instance; it is raw-typed, so every caller shares the same fields
   * whatever T it uses.
   */
  public static ThirdpartyLoginManager getInstance() {
    if (instance == null) {
      synchronized (ThirdpartyLoginManager.class) {
        if (instance == null) {
          instance = new ThirdpartyLoginManager();
        }
      }
    }
    return instance;
  }

  public void setModelClass(Class<T> modelClass) {
    this.modelClass = modelClass;
  }

  /**
   * platform and listener are stored before the request because callback reads them later, when
   * the response arrives. A thrown error skips callback and is reported as -10000.
   */
  public void loginByThirdparty(ThirdpartyLoginListener<T> listener, String platform, String appId, String openid, String code, String accessToken,
                                String idToken) {
    IKLog.i(UserSDK.TAG,"[loginByThirdparty] start，platform = " + platform );
    this.platform = platform;
    this.listener = listener;
    // Listeners hear beforeLogin before each attempt.
    LoginCallbackHub.getInstance().onBeforeLogin();
    LoginNetManager.trilateralLogin(platform, appId, openid, code, accessToken, idToken, null, modelClass).observeOn(AndroidSchedulers.mainThread()).subscribe(callback,
        throwable -> {
          listener.onError(new NvwaError(-10000, "内部异常"));
          throwable.printStackTrace();
          IKLog.e(UserSDK.TAG,"[loginByThirdparty] throwable, errorCode = -10000, errorMsg = 内部异常" );
        });
  }

  /**
   * Same flow as loginByThirdparty, with platform fixed to jiguang, which callback maps to login
   * type 4.
   */
  public void loginByJiguang(ThirdpartyLoginListener<T> listener, String jiguangToken) {
    IKLog.i(UserSDK.TAG,"[loginByThirdparty] start，platform = jiguang" );
    platform = "jiguang";
    this.listener = listener;
    LoginCallbackHub.getInstance().onBeforeLogin();
    LoginNetManager.jiguangLogin(jiguangToken, null, modelClass).observeOn(AndroidSchedulers.mainThread()).subscribe(callback, throwable -> {
      listener.onError(new NvwaError(-10000, "内部异常"));
      throwable.printStackTrace();
    });
  }

  /**
   * Same flow, with platform fixed to shanyan, which callback maps to login type 8.
   */
  public void loginByShanyan(ThirdpartyLoginListener<T> listener, String appId, String accessToken) {
    IKLog.i(UserSDK.TAG,"[loginByThirdparty] start，platform = shanyan" );
    platform = "shanyan";
    this.listener = listener;
    LoginCallbackHub.getInstance().onBeforeLogin();
    LoginNetManager.shanyanLogin(appId, accessToken, null, modelClass).observeOn(AndroidSchedulers.mainThread()).subscribe(callback, throwable -> {
      listener.onError(new NvwaError(-10000, "内部异常"));
      throwable.printStackTrace();
    });
  }

  /**
   * Shared handler for all three entry points, running on the main thread. platform selects
   * login_type: google gives 5, facebook 6, and any other platform leaves it empty.
   */
  public Action1<RspNvwaDefault<T>> callback = new Action1<RspNvwaDefault<T>>() {
    @Override
    public void call(final RspNvwaDefault<T> rspNvwaDefault) {

      String loginType = "";
      if ("google".equals(platform)) {
        loginType = "5";
      } else if ("facebook".equals(platform)) {
        loginType = "6";
      } else if ("jiguang".equals(platform)) {
        loginType = "4";
      } else if ("shanyan".equals(platform)) {
        loginType = "8";
      }

      /** 第三方登录的埋点 */
      UserSdkLoginTrackData track = new UserSdkLoginTrackData();
      track.login_type = loginType;
      // The X-Trace-Id response header ties this tracking event to the server request.
      track.trace_id = rspNvwaDefault.headers.get("X-Trace-Id");

      if (rspNvwaDefault.isSuccess) {
        final T data = rspNvwaDefault.getResultEntity();
        if (data != null) {
          // The listener learns the outcome later, from the fetch in saveUserAndFetch, not from
          // this call.
          saveUserAndFetch(data, rspNvwaDefault.getRawResult(), modelClass, listener);
          IKLog.i(UserSDK.TAG,"[loginByThirdparty] success" );
        } else {
          // 登录成功但没有返回用户数据
          track.err_code = -10001 + "";
          track.err_msg = "服务数据异常";
          ThirdpartyLoginManager.this.listener.onError(new NvwaError(-10001, "服务数据异常"));
          IKLog.e(UserSDK.TAG,"[loginByThirdparty] failed, errorCode = -10001, errorMsg = 服务数据异常" );
        }

        // Sent on both success branches; when data was missing, the track carries -10001.
        Trackers.getInstance().sendTrackData(track);
      } else {
        // Error 633 starts risk verification, but only when the verification SDK is present at
        // runtime and the response carries the user to verify; otherwise it is a plain error.
        boolean showVerification = (633 == rspNvwaDefault.getErrorCode() && LoginUtils.isRiskVerificationAvailable()
            && LoginUtils.parseUserModel(rspNvwaDefault.getRawResult(), modelClass) != null);
        if (showVerification) {
          RiskInfoEntity riskInfoEntity = RiskInfoEntity.fromNetResponse(rspNvwaDefault.getRawResult());
          // Parsed again because the parse in showVerification was not kept; it is non-null here
          // because that condition checked it.
          T user = LoginUtils.parseUserModel(rspNvwaDefault.getRawResult(), modelClass);
          // On this path the listener is never called. Only the track is sent, once verification
          // ends, and on failure it carries the verification code and message.
          RiskVerificationSdk.getInstance().verify(new VerificationRequest(user.uid, user.sid, riskInfoEntity.whiteWashName, riskInfoEntity.eventType)
              .withPhoneExtra(riskInfoEntity.regin, riskInfoEntity.encryptPhone, riskInfoEntity.phoneText), new VerificationCallback() {
            @Override
            public void onSuccess() {
              Trackers.getInstance().sendTrackData(track);
            }

            @Override
            public void onError(int code, String message) {
              track.err_code = code + "";
              track.err_msg = message;
              Trackers.getInstance().sendTrackData(track);
            }
          });
        } else {
          // Every other failure goes to the field listener with the server's code and message,
          // including 633 without the SDK or without user data.
          ThirdpartyLoginManager.this.listener.onError(new NvwaError(rspNvwaDefault.getErrorCode(), rspNvwaDefault.getErrorMessage()));
          track.err_code = rspNvwaDefault.getErrorCode() + "";
          track.err_msg = rspNvwaDefault.getErrorMessage();

          Trackers.getInstance().sendTrackData(track);
          IKLog.e(UserSDK.TAG,"[loginByThirdparty] failed, errorCode = " + rspNvwaDefault.getErrorCode() + ", errorMsg = " + rspNvwaDefault.getErrorMessage() );
        }
      }
    }
  };

  /**
   * Stores the raw response for Flutter, marks data as logged in, then fetches the full login
   * result by data.uid. On fetch failure the listener gets a copy of the error, and clearLogin
   * undoes the onLogin above.
   */
  public final void saveUserAndFetch(final T data, String rawData, Class<T> modelClass, final ThirdpartyLoginListener listener) {
    FlutterUserModelUtils.storeDataField(data, rawData);
    LoginManager.getInstance(modelClass).onLogin(data);
    LoginManager.getInstance(modelClass).fetchLoginResult(data.uid, new FetchUserModelListener<T>() {
      @Override
      public void onNewData(T newData) {
        listener.onNewData(newData);
        // Listeners hear afterLogin only after the full user has been delivered.
        LoginCallbackHub.getInstance().onAfterLogin();
      }

      @Override
      public void onError(NvwaError error) {
        listener.onError(new NvwaError(error.errorCode, error.errorMessage));
        LoginManager.getInstance(modelClass).clearLogin();
      }
    });
  }
}
