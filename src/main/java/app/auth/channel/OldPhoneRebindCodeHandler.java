/*
 * Requests a rebind verification code for the original phone number, using the area code and
 * number from the call arguments. It replies to Flutter from the SDK callback with success or an
 * error payload.
 */
package app.auth.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.OldPhoneRebindCodeListener;

import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class OldPhoneRebindCodeHandler implements MethodHandler {
    @Override
    public void handle(MethodCall methodCall, MethodChannel.Result result) {
        String areaCode = methodCall.argument("area_code");
        // Read from "original_phone", not "phone_num" as in the bind and login code handlers.
        String phoneNum = methodCall.argument("original_phone");
        FlutterUserSdk.getInstance().getOldPhoneReBindCode(areaCode, phoneNum, new OldPhoneRebindCodeListener() {
            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }

            @Override
            public void onError(NvwaError error) {
                // Errors are returned as a payload inside result.success rather than through
                // result.error.
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }
        });
    }
}
