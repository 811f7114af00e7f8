package app.push.oppo;

import com.heytap.msp.push.callback.ICallBackResultService;

/**
 * OPPO push result callback that needs only the registration result; the other results are ignored.
 */
public abstract class OppoRegisterCallback implements ICallBackResultService {

    /**
     * Subclasses must handle registration. The unregister result is dropped.
     */
    @Override
    public abstract void onRegister(int responseCode, String registerId);

    @Override
    public void onUnRegister(int responseCode) {
    }
}
