/*
 * Asks the user SDK to check whether the current session is still valid and replies to Flutter
 * asynchronously. A success reply carries the SDK's response model; a failure reply carries an
 * error payload built from the SDK error.
 */
package app.auth.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.SessionCheckListener;
import com.obronix.common.user.api.SessionCheckRespondModel;

import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class SessionCheckHandler implements MethodHandler {
    @Override
    public void handle(MethodCall methodCall, MethodChannel.Result result) {
        FlutterUserSdk.getInstance().checkSession(new SessionCheckListener() {
            @Override
            public void onNewData(SessionCheckRespondModel nvwaUserRespondModel) {
                // The response model is handed to FlutterResponse.success as is, without first
                // turning it into a map as the user model handlers do.
                Map<String, Object> value = FlutterResponse.success(nvwaUserRespondModel);
                result.success(value);
            }

            @Override
            public void onError(NvwaError error) {
                Map<String, Object> value = FlutterResponse.error(error.errorCode, error.errorMessage);
                result.success(value);
            }
        });
    }
}
