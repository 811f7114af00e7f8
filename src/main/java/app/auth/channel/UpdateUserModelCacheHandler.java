/*
 * Updates the cached user model from a Flutter "user" map. The map is serialized to JSON and bound
 * to FlutterUserModel, and the full JSON text is stored on the model before
 * FlutterUserSdk.updateUserModelCache is called; its callback decides the reply.
 */
package app.auth.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.SaveUserModelListener;

import app.user.flutter.FlutterUserModel;
import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class UpdateUserModelCacheHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        Map<String, Object> user = call.argument("user");

        // A missing map returns error -1 with a fixed message and skips the SDK.
        if (user == null) {
            result.success(FlutterResponse.error(-1, "数据为空"));
            return;
        }

        String userJson = NwGson.get().toJson(user);

        FlutterUserModel flutterUserModel = NwGson.get().fromJson(userJson, FlutterUserModel.class);
        // Keeps the complete JSON, so keys that FlutterUserModel does not declare are still
        // carried in json.
        flutterUserModel.json = userJson;

        FlutterUserSdk.getInstance().updateUserModelCache(flutterUserModel, new SaveUserModelListener() {
            @Override
            public void onError(NvwaError nvwaError) {
                result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
            }

            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }
        });
    }
}
