/*
 * Sends the new-number step of a phone rebind to FlutterUserSdk, with area code, phone and SMS
 * code taken from the call, and passes the asynchronous outcome back to Flutter.
 */
package app.auth.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.NewPhoneRebindListener;

import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class NewPhoneRebindHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        // Arguments are read without checks, so a missing key passes null to the SDK.
        String areaCode = call.argument("area_code");
        String newPhone = call.argument("new_phone");
        String smsCode = call.argument("code");

        FlutterUserSdk.getInstance().phoneReBindNewCheck(areaCode, newPhone, smsCode, new NewPhoneRebindListener() {
            @Override
            public void onError(NvwaError nvwaError) {
                // Failures are also sent through result.success, as an error envelope holding the
                // SDK's code and message, so Dart must inspect the envelope.
                result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
            }

            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }
        });
    }
}
