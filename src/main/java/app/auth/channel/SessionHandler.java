/*
 * Reads the current session from the user SDK singleton and replies at once with it under the
 * "session" key in a success payload.
 */
package app.auth.channel;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class SessionHandler implements MethodHandler {
    @Override
    public void handle(MethodCall methodCall, MethodChannel.Result result) {
        String session = FlutterUserSdk.getInstance().getSession();
        Map<String, Object> data = new HashMap<>();
        // If no session is held, the key is still present and mapped to null.
        data.put("session", session);
        result.success(FlutterResponse.success(data));
    }
}
