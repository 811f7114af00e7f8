/*
 * Saves a user object sent from Flutter. The "user" map is serialized to JSON with NwGson and
 * handed to FlutterUserSdk.saveFlutterModel, whose callback decides the reply.
 */
package app.auth.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.SaveUserModelListener;

import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class SaveUserModelHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {

        Map<String, Object> user = call.argument("user");

        // A missing user key answers at once with error code -1 and a fixed message, and the SDK
        // is not called.
        if (user == null) {
            result.success(FlutterResponse.error(-1, "数据为空"));
            return;
        }

        String userJson = NwGson.get().toJson(user);

        FlutterUserSdk.getInstance().saveFlutterModel(userJson, new SaveUserModelListener() {
            @Override
            public void onError(NvwaError nvwaError) {
                // SDK failures reach Flutter as error envelopes through result.success.
                result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
            }

            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }
        });
    }
}
