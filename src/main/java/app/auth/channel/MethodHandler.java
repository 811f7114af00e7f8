/*
 * Contract for classes that each answer one Flutter method-channel call through its result.
 */
package app.auth.channel;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public interface MethodHandler {
    void handle(MethodCall call, MethodChannel.Result result);
}
