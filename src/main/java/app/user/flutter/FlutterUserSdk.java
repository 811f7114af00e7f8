/*
 * Singleton UserSDK bound to FlutterUserModel, adding two entry points that take raw JSON and pass
 * it to the inherited proxyService.
 */
package app.user.flutter;

import com.obronix.common.user.api.SaveUserModelListener;
import com.obronix.common.user.api.UpdateUserProfileListener;
import com.obronix.common.user.api.UserSDK;

public final class FlutterUserSdk extends UserSDK<FlutterUserModel> {

    /**
     * The holder class is initialised on the first getInstance call, which the JVM does once and
     * thread-safely, so only one instance exists.
     */
    public static class FlutterUserSdkHolder {
        public static final FlutterUserSdk instance = new FlutterUserSdk();

        public static FlutterUserSdk getInstance() {
            return instance;
        }
    }

    public static FlutterUserSdk getInstance() {
        return FlutterUserSdkHolder.getInstance();
    }


    public void updateFlutterProfile(String json, UpdateUserProfileListener callback) {
        // assertInit runs before proxyService is used; saveFlutterModel follows the same order.
        assertInit();
        proxyService.updateFlutterUserProfile(json, callback);
    }

    @Override
    public boolean shouldInitThird() {
        return false;
    }

    @Override
    public Class<FlutterUserModel> getModelClass() {
        return FlutterUserModel.class;
    }

    public void saveFlutterModel(String json, SaveUserModelListener callback) {
        assertInit();
        proxyService.saveFlutterUserModel(json, callback);
    }
}
