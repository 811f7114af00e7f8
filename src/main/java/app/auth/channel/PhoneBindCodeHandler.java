/*
 * Requests a verification code for binding a phone number. It passes the "area_code" and
 * "phone_num" arguments to the user SDK and answers Flutter from the SDK callback.
 */
package app.auth.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneBindCodeListener;

import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PhoneBindCodeHandler implements MethodHandler {
    @Override
    public void handle(MethodCall methodCall, MethodChannel.Result result) {
        // Absent arguments are null and are forwarded to the SDK without checks.
        String areaCode = methodCall.argument("area_code");
        String phoneNum = methodCall.argument("phone_num");
        FlutterUserSdk.getInstance().getPhoneBindCode(areaCode, phoneNum, new PhoneBindCodeListener() {
            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }

            @Override
            public void onError(NvwaError error) {
                // Failure is still delivered with result.success, as an error payload holding the
                // SDK's code and message.
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }
        });
    }
}
