/*
 * Requests a login verification code for a phone number. It reads the area code and number from
 * the call, lets the user SDK send the request, and answers Flutter from the listener with an
 * empty success or an error payload.
 */
package app.auth.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;

import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class PhoneLoginCodeHandler implements MethodHandler {
    @Override
    public void handle(MethodCall methodCall, MethodChannel.Result result) {
        String areaCode = methodCall.argument("area_code");
        String phoneNum = methodCall.argument("phone_num");
        FlutterUserSdk.getInstance().getPhoneLoginCode(areaCode, phoneNum, new PhoneLoginCodeListener() {
            @Override
            public void onSuccess() {
                // Success carries no data. The code itself goes to the phone, not back over the
                // channel.
                Map<String, Object> value = FlutterResponse.success();
                result.success(value);
            }

            @Override
            public void onError(NvwaError error) {
                // The error code and message come straight from the SDK's error object and are
                // sent as a normal success reply.
                Map<String, Object> value = FlutterResponse.error(error.errorCode, error.errorMessage);
                result.success(value);
            }
        });
    }
}
