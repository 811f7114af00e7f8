/*
 * Sends the old-phone step of a phone rebind to FlutterUserSdk, with area code, original number
 * and SMS code, and returns its asynchronous answer to Flutter.
 */
package app.auth.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.OldPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindRespondModel;

import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class OldPhoneRebindHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String areaCode = call.argument("area_code");
        // The key here is original_phone, whereas the new-number step reads new_phone.
        String originalPhoneNumber = call.argument("original_phone");
        String smsCode = call.argument("code");

        FlutterUserSdk.getInstance().phoneReBindOldCheck(areaCode, originalPhoneNumber, smsCode, new OldPhoneRebindListener() {
            @Override
            public void onNewData(OldPhoneRebindRespondModel oldPhoneRebindRespondModel) {
                // The SDK's response model is passed to FlutterResponse.success as the payload
                // object, not as a map.
                result.success(FlutterResponse.success(oldPhoneRebindRespondModel));
            }

            @Override
            public void onError(NvwaError nvwaError) {
                // Errors also go through result.success, with the error code and message carried
                // in the envelope.
                result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }
}
