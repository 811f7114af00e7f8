/*
 * Holds one shared QQ login state. init reads the QQ app id from the manifest meta-data and
 * creates the Tencent instance. login starts QQ authorization with a fresh QQLoginHandler, and
 * onLoginResult passes the returned token JSON to that handler. init must run first, since
 * isQQInstalled and login depend on the tencent field it sets, and setUserClass supplies the model
 * class given to each new handler.
 */
package app.login.qq;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.wellara.core.framework.IKFramework;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.api.login.QQLoginClientListener;
import com.obronix.common.user.util.Assert;
import com.tencent.tauth.Tencent;

import app.user.UserContext;
import user.login.support.LoginUtils;

import org.json.JSONObject;

/**
 * Tencent manager. Single instance.
 */
@SuppressWarnings("unused")
public class QQLoginManager<T extends NvwaUserModel> {

	public static QQLoginManager instance;


	/**
	 * Creates the instance on first use and checks again inside the class lock, so concurrent
	 * first calls create only one.
	 */
	public static QQLoginManager getInstance() {
		if(instance == null) {
			synchronized (QQLoginManager.class) {
				if(instance == null) {
					instance = new QQLoginManager();
				}
			}
		}
		return instance;
	}


	public Tencent tencent;
	public String appId;
	/**
	 * A new handler replaces this on each login that starts authorization, and onLoginResult
	 * forwards to the most recent one.
	 */
	public QQLoginHandler loginHandler;
	public Class<T> userClass;


	public void setUserClass(Class<T> userClass) {
		this.userClass = userClass;
	}

	public void init(Context context) {
		IKLog.i(UserSDK.TAG, "qq init start");
		if(!LoginUtils.isAuthSdkAvailable()) {
			IKLog.e(UserSDK.TAG, "未引入 QQ sdk，如果不需要使用QQ登录能力，请忽略");
			return;
		}
		// If the package lookup fails in a non-debuggable build, this stays empty and the Tencent
		// instance is created with it.
		String qqAppId = "";
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			if(metaData == null) {
				Log.e(UserSDK.TAG, "metaData = null, 请参照接入文档，在AndroidManifest.xml文件里正确的配置 QQ_KEY");
			}
			Assert.isTrue(metaData != null, UserSDK.TAG + " 请参照接入文档，在AndroidManifest.xml文件里正确的配置 QQ_KEY");
			qqAppId = metaData.getString("QQ_KEY");
			if(TextUtils.isEmpty(qqAppId)) {
				Log.e(UserSDK.TAG, "qqAppId = null, 请参照接入文档，在AndroidManifest.xml文件里正确的配置 QQ_KEY");
			}
			Assert.isTrue(!TextUtils.isEmpty(qqAppId), UserSDK.TAG + " 请参照接入文档，在AndroidManifest.xml文件里正确的配置 QQ_KEY");
			// replace removes every occurrence, so "tencent12345" becomes "12345".
			if(qqAppId.contains("tencent")) {
				qqAppId = qqAppId.replace("tencent", "");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Debuggable builds stop with an error, while other builds log it and continue.
			if(IKFramework.getInstance().isDebuggable()) {
				throw new ExceptionInInitializerError("can't find packageName!");
			} else {
				IKLog.e(UserSDK.TAG, "qq init PackageManager.NameNotFoundException");
			}
		}
		this.appId = qqAppId;
		// It uses the application context from UserContext, not the context passed in.
		tencent = Tencent.createInstance(qqAppId, UserContext.getContext());
		IKLog.i(UserSDK.TAG, "qq init end, appID = " + this.appId + "，mTencent = " + tencent);
	}


	public boolean isQQInstalled(Context context) {
		Assert.isTrue(LoginUtils.isAuthSdkAvailable(), "===== 未添加 QQ SDK依赖，不能使用QQ登录，请按照接入文档完成相应的配置 !=====");
		// Without init (third-party init is off, or there is no QQ_KEY) there is no Tencent
		// instance: QQ can't be used, so it counts as not installed.
		return tencent != null && tencent.isQQInstalled(context);
	}


	/**
	 * Log in.
	 */
    public void login(Activity activity, QQLoginClientListener listener) {
	    IKLog.i(UserSDK.TAG, "qq login start");
	    if(!LoginUtils.isAuthSdkAvailable()) {
		    IKLog.e(UserSDK.TAG, "===== 未添加 QQ SDK依赖，不能使用QQ登录，请按照接入文档完成相应的配置 !=====");
	    }
	    Assert.isTrue(LoginUtils.isAuthSdkAvailable(), "===== 未添加 QQ SDK依赖，不能使用QQ登录，请按照接入文档完成相应的配置 !=====");
        // "Not installed" also covers a manager that was never initialized, so the listener gets
        // -10021 in that case too.
        if(!isQQInstalled(activity)) {
            int errorCode = -10021;
            String errorMessage = "当前设备未安装 QQ客户端";
	        listener.onError(new NvwaError(errorCode, errorMessage));
	        IKLog.e(UserSDK.TAG, "qq login error, errorCode = " + errorCode + ", errorMessage = " + errorMessage);
            return;
        }

        // When the session is still valid, no authorization starts, the listener is not called,
        // and the previous handler stays in place.
        if(!tencent.isSessionValid()) {
            loginHandler = new QQLoginHandler(listener, appId, userClass);
	        tencent.login(activity, "all", loginHandler);
        }
    }


	/**
	 * A result that arrives before any login created a handler is dropped.
	 */
	public void onLoginResult(JSONObject object) {
		if(loginHandler != null) {
			loginHandler.handleToken(object);
		}
	}


    /**
     * It has no body, so the Tencent instance and the handler stay referenced.
     */
    public void release() {

    }


}
