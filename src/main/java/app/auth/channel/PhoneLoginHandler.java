/*
 * Logs in through FlutterUserSdk with area code, phone number and SMS code. On success, the user
 * model's raw JSON is turned into a map so that Flutter receives plain key-value data. On failure,
 * an error envelope carries the SDK's code and message.
 */
package app.auth.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.login.PhoneLoginListener;

import app.user.flutter.FlutterUserModel;
import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class PhoneLoginHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String areaCode = call.argument("area_code");
        String phoneNum = call.argument("phone_num");
        String smsCode = call.argument("code");

        FlutterUserSdk.getInstance().loginByPhone(areaCode, phoneNum, smsCode, new PhoneLoginListener<FlutterUserModel>() {
            @Override
            public void onNewData(FlutterUserModel flutterUserModel) {
                // NwGson parses the model's json field into an untyped HashMap, so every key of
                // that JSON reaches Dart, not just the fields FlutterUserModel declares.
                HashMap map = NwGson.get().fromJson(flutterUserModel.json.toString(), HashMap.class);
                result.success(FlutterResponse.success(map));
            }

            @Override
            public void onError(NvwaError nvwaError) {
                result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }
}
