/*
 * Deletes the current account through the user SDK and answers the Flutter call asynchronously,
 * once the SDK calls back.
 */
package app.auth.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.LogoffListener;

import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DeleteAccountHandler implements MethodHandler {
    @Override
    public void handle(MethodCall methodCall, MethodChannel.Result result) {
        FlutterUserSdk.getInstance().logoff(new LogoffListener() {
            @Override
            public void onSuccess() {
                // The reply is sent only from these callbacks, so the Flutter side waits until the
                // SDK calls one of them.
                result.success(FlutterResponse.success());
            }

            @Override
            public void onError(NvwaError error) {
                // Failures also go through result.success, so Flutter gets an error payload with
                // the SDK's code and message, not a platform exception.
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }
        });
    }
}
