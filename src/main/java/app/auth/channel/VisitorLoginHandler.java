/*
 * Logs in as a visitor through the user SDK, using the login type from the call. It answers
 * Flutter asynchronously with the resulting user model converted to a map, or with an error
 * payload.
 */
package app.auth.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.login.VisitorLoginListener;

import app.user.flutter.FlutterUserModel;
import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class VisitorLoginHandler implements MethodHandler {
    @Override
    public void handle(MethodCall methodCall, MethodChannel.Result result) {
        Integer requestedType = methodCall.argument("type");
        // A missing "type" argument defaults to 1.
        int type = requestedType == null ? 1 : requestedType;
        FlutterUserSdk.getInstance().visitorLogin(type, new VisitorLoginListener<FlutterUserModel>() {
            @Override
            public void onNewData(FlutterUserModel flutterUserModel) {
                // The model's JSON is parsed into a HashMap so it can travel over the method
                // channel as a map.
                HashMap<String, Object> userModel = NwGson.get().fromJson(flutterUserModel.json.toString(), HashMap.class);
                result.success(FlutterResponse.success(userModel));
            }

            @Override
            public void onError(NvwaError error) {
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }
        });
    }
}
