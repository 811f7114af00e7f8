/*
 * Answers a Flutter method call with the current user's id. It reads the id from FlutterUserSdk
 * and puts it in a map under "uid". It returns the map synchronously through the call's result,
 * wrapped by FlutterResponse.success.
 */
package app.auth.channel;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class UidHandler implements MethodHandler {
    @Override
    public void handle(MethodCall methodCall, MethodChannel.Result result) {
        // Answered synchronously; 0 while nobody is logged in.
        long uid = FlutterUserSdk.getInstance().getUid();
        Map<String, Object> data = new HashMap<>();
        data.put("uid", uid);
        // The call never reports an error: a logged-out user still gets success, with the value 0.
        result.success(FlutterResponse.success(data));
    }
}
