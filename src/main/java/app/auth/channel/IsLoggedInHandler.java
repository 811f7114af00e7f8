/*
 * Answers a Flutter query with the current login state, read synchronously from FlutterUserSdk and
 * returned as {"is_logged_in": boolean} inside a success envelope.
 */
package app.auth.channel;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class IsLoggedInHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        boolean isLoggedIn = FlutterUserSdk.getInstance().isLogin();
        Map<String, Object> map = new HashMap<>();
        map.put("is_logged_in", isLoggedIn);
        // Replies at once, because no callback is involved.
        result.success(FlutterResponse.success(map));
    }
}
