/*
 * Answers whether FlutterUserSdk.isQQInstalled reports the app as present and returns
 * {"is_installed": boolean}, using the Context given at construction.
 */
package app.auth.channel;

import android.content.Context;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class QqInstalledHandler implements MethodHandler {
    /**
     * Kept for the handler's lifetime and passed to isQQInstalled on every call.
     */
    public Context context;

    public QqInstalledHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        boolean isInstalled = FlutterUserSdk.getInstance().isQQInstalled(context);
        Map<String, Object> map = new HashMap<>();
        map.put("is_installed", isInstalled);
        result.success(FlutterResponse.success(map));
    }
}
