/*
 * Rejects any call it receives by reporting the method to Flutter as not implemented.
 */
package app.auth.channel;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class NoopMethodHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        // 不支持的方法
        result.notImplemented();
    }
}
