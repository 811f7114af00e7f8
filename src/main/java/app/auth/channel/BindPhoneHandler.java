/*
 * Reads the phone number from the user SDK singleton and answers the Flutter call at once with a
 * success response whose data holds it under "bind_phone".
 */
package app.auth.channel;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneHandler implements MethodHandler {
    @Override
    public void handle(MethodCall methodCall, MethodChannel.Result result) {
        String phone = FlutterUserSdk.getInstance().getPhone();
        Map<String, Object> data = new HashMap<>();
        // A null phone is still sent as a success, with the key mapped to null.
        data.put("bind_phone", phone);
        result.success(FlutterResponse.success(data));
    }
}
