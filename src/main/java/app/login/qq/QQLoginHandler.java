/*
 * Turns a QQ authorization result into a logged-in user. handleToken reads the access token,
 * expiry and openid, copies them onto the tencent field when it is set, signals the hub before
 * login, and sends a third-party login request whose response goes to responseListener. A success
 * hands the model to completeLogin, which records the login and fetches the full user. A 633 error
 * is passed to risk verification, and every other outcome sends a tracking event with login type
 * 3.
 */
package app.login.qq;

import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.ingkee.tracker.Trackers;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.QQLoginClientListener;
import com.obronix.common.user.entities.RiskInfoEntity;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.trackData.UserSdkLoginTrackData;
import com.obronix.common.verificationlib.RiskVerificationSdk;
import com.obronix.common.verificationlib.api.VerificationCallback;
import com.obronix.common.verificationlib.api.VerificationRequest;
import com.tencent.tauth.Tencent;

import app.user.flutter.FlutterUserModelUtils;
import app.user.login.LoginCallbackHub;
import app.user.login.LoginManager;
import user.login.support.LoginUtils;
import user.login.qq.QqUserInfoLogin;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * QQ SDK login handler: exchanges the QQ token for a user session.
 */
@SuppressWarnings("unused")
public class QQLoginHandler<T extends NvwaUserModel> extends QQAuthListener {

	public QQLoginClientListener<T> listener;
	/**
	 * The constructor does not set this; handleToken copies the token onto it only when it is
	 * non-null.
	 */
	public Tencent tencent;
	public String appId;
	public Class<T> userClass;


	public QQLoginHandler(QQLoginClientListener<T> listener, String appId, Class<T> userClass) {
		this.appId = appId;
		this.listener = listener;
		this.userClass = userClass;
	}


	/**
	 * It is attached through doOnNext ahead of observeOn, so it runs on the thread the request
	 * emits on, not the main thread.
	 */
	public Action1<RspNvwaDefault<T>> responseListener = new Action1<RspNvwaDefault<T>>() {
		@Override
		public void call(RspNvwaDefault<T> rsp) {
			UserSdkLoginTrackData data = new UserSdkLoginTrackData();
			data.login_type = "3";
			data.trace_id = rsp.headers.get("X-Trace-Id");
			if(!rsp.isSuccess) { // 登录请求失败
				// 处理人机验证请求
				// a 633 without the user to verify is a plain failure
				if(rsp.getErrorCode()==633 && LoginUtils.isRiskVerificationAvailable()
						&& LoginUtils.parseUserModel(rsp.getRawResult(), userClass) != null) {
					// This branch is taken only when risk verification is available and the raw
					// result parses into a user model. The uid and sid of that model, together
					// with the risk fields, form the request.
					RiskInfoEntity riskInfoEntity = RiskInfoEntity.fromNetResponse(rsp.getRawResult());
					NvwaUserModel userModel = LoginUtils.parseUserModel(rsp.getRawResult(), userClass);
					VerificationRequest verificationRequest = new VerificationRequest
							( userModel.uid, userModel.sid, riskInfoEntity.whiteWashName, riskInfoEntity.eventType )
							.withPhoneExtra(riskInfoEntity.regin, riskInfoEntity.encryptPhone, riskInfoEntity.phoneText);
					// It returns without notifying the listener or sending tracking data.
					RiskVerificationSdk.getInstance().verify(verificationRequest, new VerificationCallback() {});
					return;
				}

				// 登录失败处理
				notifyListener(false, rsp.getErrorCode(), rsp.getErrorMessage());

				// The code becomes text by concatenation, so 500 is stored as "500".
				data.err_code = rsp.getErrorCode() +"";
				data.err_msg = rsp.getErrorMessage();
				Trackers.getInstance().sendTrackData(data);
			} else { // 登录请求成功
				// 登录成功结果
				T value = rsp.getResultEntity();
				// A successful response with no entity is reported as failure -10001, both to the
				// listener and in the tracking data.
				if(value == null) {
					notifyListener(false, -10001, "服务数据异常");
					data.err_code = "-10001";
					data.err_msg = "服务数据异常";
					Trackers.getInstance().sendTrackData(data);
					return;
				}
				completeLogin(value, rsp.getRawResult(), userClass, listener);

				// It is sent after completeLogin has started the user fetch, with no error fields
				// set.
				Trackers.getInstance().sendTrackData(data);
			}
		}
	};


	/**
	 * It expects the JSON from the QQ authorization. A missing access_token, expires_in or openid
	 * key makes getString throw JSONException, which is reported as error -1.
	 */
	public void handleToken(JSONObject values) {
		// the token payload is not logged, it carries the access token
		Log.d("qqlogin", "qq values = " + (values == null ? "null" : "[received]"));
		if(values == null) {
			notifyListener(false, -1, "QQUiListener --> doComplete() --> values==null");
			return;
		}

		try {
			String accessToken = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String openId = values.getString("openid");

			// The token is set only when all three values are non-empty, but the server login
			// below is sent in every case, even with empty values.
			if(tencent != null &&!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(openId)) {
				tencent.setAccessToken(accessToken, expires_in);
				tencent.setOpenId(openId);
			}
			// Listeners hear beforeLogin before the server login request is sent.
			LoginCallbackHub.getInstance().onBeforeLogin();

			// Responses are handled by responseListener through doOnNext. The subscriber passed
			// here only carries a label.
			LoginNetManager.trilateralLogin("qq", appId, openId, "", accessToken, "", null, userClass)
					.doOnNext(responseListener)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new DefaultSubscriber("LoginActivity loginWithThirdPlatformJ()"));
		} catch (JSONException e) {
			e.printStackTrace();
			notifyListener(false, -1, "catch exception");
		}
	}

	/**
	 * It stores the model with its raw JSON, marks the user as logged in, then fetches the full
	 * user by the uid that LoginManager now holds. A failed fetch clears the login so no partial
	 * session is left. QqUserInfoLogin runs right after the fetch starts, whatever its outcome.
	 */
	public final void completeLogin(T value, String rawString, Class<T> userClass, QQLoginClientListener<T> listener) {
		FlutterUserModelUtils.storeDataField(value, rawString);
		LoginManager.getInstance(userClass).onLogin(value);

		LoginManager.getInstance(userClass).fetchLoginResult(LoginManager.getInstance(userClass).getUid(), new FetchUserModelListener<T>() {
			@Override
			public void onNewData(T model) {
				listener.onNewData(model);
				// Only the success path reports afterLogin to the hub.
				LoginCallbackHub.getInstance().onAfterLogin();
			}

			@Override
			public void onError(NvwaError error) {
				// The error is passed on as a new NvwaError with the same code and message.
				listener.onError(new NvwaError(error.errorCode, error.errorMessage));
				LoginManager.getInstance(userClass).clearLogin();
			}
		});

		new QqUserInfoLogin(tencent).execute();
	}

	/**
	 * It does nothing when there is no listener. On failure the value must be a String message or
	 * null, because it is cast to String.
	 */
	public final void notifyListener(final boolean success, final int errorCode, final Object value) {
		if(listener == null) return;
		if(success) {
			// on success the value is the user model
			T resultEntity = (T) value;
			listener.onNewData(resultEntity);
		} else {
			listener.onError(new NvwaError(errorCode, (String) value));
		}
	}

}
