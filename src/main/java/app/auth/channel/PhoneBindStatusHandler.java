/*
 * Reports whether the current account has a phone bound, read synchronously from FlutterUserSdk
 * and returned as {"has_bind": boolean} in a success envelope.
 */
package app.auth.channel;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class PhoneBindStatusHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        boolean hasBind = FlutterUserSdk.getInstance().isPhoneBind();
        Map<String, Object> map = new HashMap<>();
        map.put("has_bind", hasBind);
        // Replies at once, because the check involves no callback.
        result.success(FlutterResponse.success(map));
    }
}
