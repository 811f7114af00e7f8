/*
 * Binds a phone number to the current account via FlutterUserSdk, using area code, number and SMS
 * code from the call, and answers once the SDK calls back.
 */
package app.auth.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneBindListener;

import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PhoneBindHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String areaCode = call.argument("area_code");
        // The number arrives under phone_num, the same key the login handler reads.
        String newPhone = call.argument("phone_num");
        String smsCode = call.argument("code");

        FlutterUserSdk.getInstance().phoneBind(areaCode, newPhone, smsCode, new PhoneBindListener() {
            @Override
            public void onError(NvwaError nvwaError) {
                // An SDK error becomes an error envelope sent through result.success, never
                // through result.error.
                result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
            }

            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }
        });
    }
}
