/*
 * Receives the full user fetched after a visitor login. On success it hands the user to the
 * caller's VisitorLoginListener and then signals afterLogin. On error it forwards a copy of the
 * error and clears the stored login for modelClass.
 */
package user.login.visitor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.VisitorLoginListener;

import app.user.login.LoginCallbackHub;
import app.user.login.LoginManager;

public class VisitorFetchListener implements FetchUserModelListener {

    public final VisitorLoginListener listener;
    public final Class modelClass;

    public VisitorFetchListener(VisitorLoginManager manager, VisitorLoginListener listener, Class modelClass) {
        this.listener = listener;
        this.modelClass = modelClass;
    }

    /**
     * The listener receives the user before afterLogin is signalled.
     */
    public void onNewData(NvwaUserModel o) {
        listener.onNewData(o);
        LoginCallbackHub.getInstance().onAfterLogin();
    }

    @Override
    public void onError(NvwaError error) {
        listener.onError(new NvwaError(error.errorCode, error.errorMessage));
        LoginManager.getInstance(modelClass).clearLogin();
    }

    /**
     * The raw FetchUserModelListener calls onNewData(Object). This bridge casts to NvwaUserModel,
     * so a value of any other type throws ClassCastException.
     */
    @Override
    public void onNewData(Object o) {
        onNewData((NvwaUserModel) o);
    }
}
