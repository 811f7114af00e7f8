/*
 * Requests a rebind verification code for a new phone number. It reads area code, number, sequence
 * id and a force flag from the call arguments and passes them to the user SDK. The SDK's callback
 * then answers Flutter.
 */
package app.auth.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.NewPhoneRebindCodeListener;

import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class NewPhoneRebindCodeHandler implements MethodHandler {
    @Override
    public void handle(MethodCall methodCall, MethodChannel.Result result) {
        String areaCode = methodCall.argument("area_code");
        String phoneNum = methodCall.argument("new_phone");
        // Any missing argument arrives as null and is passed to the SDK unchanged.
        String seqId = methodCall.argument("seq_id");
        Boolean force = methodCall.argument("force");
        // A missing "force" counts as false. The SDK takes an int, so true becomes 1, and false or
        // absent becomes 0.
        boolean isForce = force == null ? false : force;
        int forceFlag = isForce ? 1 : 0;

        FlutterUserSdk.getInstance().getNewPhoneReBindCode(areaCode, phoneNum, forceFlag, seqId, new NewPhoneRebindCodeListener() {
            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }

            @Override
            public void onError(NvwaError error) {
                // Errors use the success channel with an error payload carrying the SDK's code and
                // message.
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }
        });
    }
}
