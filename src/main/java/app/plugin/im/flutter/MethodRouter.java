package app.plugin.im.flutter;

import im.util.BiCallback;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps method names on the IM channel to their handlers; a name with no handler is answered as
 * not implemented.
 */
public class MethodRouter {

    public final Map<String, BiCallback<MethodCall, MethodChannel.Result>> handlers = new HashMap<>();

    public void addHandler(String method, BiCallback<MethodCall, MethodChannel.Result> handler) {
        // A second handler for the same method name replaces the first one.
        handlers.put(method, handler);
    }

    public void dispatch(MethodCall call, MethodChannel.Result result) {
        BiCallback<MethodCall, MethodChannel.Result> handler = handlers.get(call.method);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.accept(call, result);
        }
    }
}
