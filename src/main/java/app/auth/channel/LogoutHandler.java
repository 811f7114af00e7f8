/*
 * Logs the user out through FlutterUserSdk, then replies with an empty success envelope.
 */
package app.auth.channel;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class LogoutHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        FlutterUserSdk.getInstance().logout();
        // Success is sent right after logout() returns, and no result from the SDK is checked.
        result.success(FlutterResponse.success());
    }
}
