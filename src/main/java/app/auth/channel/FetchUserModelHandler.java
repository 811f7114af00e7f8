/*
 * Asks the user SDK to fetch the user model and answers the Flutter call asynchronously. On
 * success the model's JSON string becomes a map for the response. On failure the SDK error is
 * wrapped in an error payload.
 */
package app.auth.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.FetchUserModelListener;

import app.user.flutter.FlutterUserModel;
import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class FetchUserModelHandler implements MethodHandler {
    @Override
    public void handle(MethodCall methodCall, MethodChannel.Result result) {
        FlutterUserSdk.getInstance().fetchUserModel(new FetchUserModelListener<FlutterUserModel>() {
            @Override
            public void onNewData(FlutterUserModel flutterUserModel) {
                // The JSON is parsed into a raw HashMap, so nested JSON objects arrive in Flutter
                // as nested maps rather than typed objects.
                HashMap<String, Object> userModel = NwGson.get().fromJson(flutterUserModel.json, HashMap.class);
                result.success(FlutterResponse.success(userModel));
            }

            @Override
            public void onError(NvwaError error) {
                // Reported through success(), so the Dart side must check the response code to
                // tell failure from success.
                Map<String, Object> fail = FlutterResponse.error(error.errorCode, error.errorMessage);
                result.success(fail);
            }
        });
    }
}
