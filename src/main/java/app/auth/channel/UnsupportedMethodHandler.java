/*
 * Answers every call with notImplemented, which tells Flutter the method has no native handler.
 */
package app.auth.channel;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class UnsupportedMethodHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        result.notImplemented();
    }
}
