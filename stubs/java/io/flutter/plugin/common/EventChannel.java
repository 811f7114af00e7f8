package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Flutter's event channel. As in Flutter, the Dart side starts and stops the stream
 * with the calls "listen" and "cancel" on the channel; each event goes to the Dart side as a call
 * named "event", "error" or "endOfStream".
 */
public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(final StreamHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (call, result) -> {
            if ("listen".equals(call.method)) {
                // Unlike Flutter, a second listen does not cancel the earlier stream first, and
                // this sink keeps sending after a cancel or after endOfStream.
                handler.onListen(call.arguments, new EventSink() {
                    @Override
                    public void success(Object event) {
                        messenger.send(name, new MethodCall("event", event), null);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        Map<String, Object> error = new HashMap<>();
                        error.put("code", errorCode);
                        error.put("message", errorMessage);
                        error.put("details", errorDetails);
                        messenger.send(name, new MethodCall("error", error), null);
                    }

                    @Override
                    public void endOfStream() {
                        messenger.send(name, new MethodCall("endOfStream", null), null);
                    }
                });
                result.success(null);
            } else if ("cancel".equals(call.method)) {
                // Flutter answers a cancel with no active stream as an error, but here every
                // cancel succeeds.
                handler.onCancel(call.arguments);
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
