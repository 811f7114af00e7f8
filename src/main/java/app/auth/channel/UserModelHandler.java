/*
 * Returns the cached user model held by the user SDK synchronously, as a map built from the
 * model's JSON.
 */
package app.auth.channel;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import app.user.flutter.FlutterUserModel;
import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class UserModelHandler implements MethodHandler {
    @Override
    public void handle(MethodCall methodCall, MethodChannel.Result result) {
        // When no user is logged in, this only logs an error and carries on. The call still gets a
        // reply.
        if (!FlutterUserSdk.getInstance().isLogin()) {
            IKLog.e("NvwaUser", "用户未登录，不应该调用getUserModel()");
        }
        FlutterUserModel flutterUserModel = FlutterUserSdk.getInstance().getUserModel();
        // With no cached model the JSON is null, Gson returns null for it, and Flutter gets a
        // success response with null data.
        String json = flutterUserModel == null ? null : flutterUserModel.json;
        HashMap<String, Object> userModel = NwGson.get().fromJson(json, HashMap.class);
        result.success(FlutterResponse.success(userModel));
    }
}
