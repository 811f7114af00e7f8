/*
 * Logs in as a visitor through a process-wide instance. It signals beforeLogin and calls
 * LoginNetManager.visitorLogin. On a response with a user, it stores the raw data for Flutter,
 * records the login, and fetches the full result through a VisitorFetchListener. Failures reach
 * the listener with the server's code, -10001 for a success without a user, or -10000 for a thrown
 * error. No observeOn is applied, so the handler runs on whichever thread visitorLogin emits on.
 */
package user.login.visitor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.VisitorLoginListener;
import com.obronix.common.user.manager.LoginNetManager;

import app.user.flutter.FlutterUserModelUtils;
import app.user.login.LoginCallbackHub;
import app.user.login.LoginManager;

public class VisitorLoginManager<T extends NvwaUserModel> {

  public static VisitorLoginManager instance;

  /**
   * Lazily builds the shared instance on first call; it keeps no per-login state.
   */
  public static VisitorLoginManager getInstance() {
    if (instance == null) {
      synchronized (VisitorLoginManager.class) {
        if (instance == null) {
          instance = new VisitorLoginManager();
        }
      }
    }
    return instance;
  }

  /**
   * Reports beforeLogin, logs in as visitor, then fetches the full user result by the uid stored
   * when onLogin ran.
   */
  public void loginVisitor(int visitorType, Class<T> modelClass, VisitorLoginListener listener) {
    LoginCallbackHub.getInstance().onBeforeLogin();
    // The modelClass parameter, not a stored field, selects both the response type and which
    // LoginManager instance handles the login.
    LoginNetManager.visitorLogin(visitorType, modelClass).subscribe(response -> {
      if (response.isSuccess) {
        if (response.getResultEntity() != null) {
          T data = response.getResultEntity();
          FlutterUserModelUtils.storeDataField(data, response.getRawResult());
          LoginManager.getInstance(modelClass).onLogin(data);
          // getUid is read after onLogin, so it sees the uid of the user just logged in.
          LoginManager.getInstance(modelClass).fetchLoginResult(LoginManager.getInstance(modelClass).getUid(), new VisitorFetchListener(this, listener, modelClass));
        } else {
          // A success flag with no user entity is treated as a data error.
          listener.onError(new NvwaError(-10001, "服务数据异常"));
        }
      } else {
        // Any non-success response passes the server's code and message straight through.
        listener.onError(new NvwaError(response.getErrorCode(), response.getErrorMessage()));
      }
    }, throwable -> {
      throwable.printStackTrace();
      if (listener != null) listener.onError(new NvwaError(-10000, "内部异常"));
    });
  }
}
