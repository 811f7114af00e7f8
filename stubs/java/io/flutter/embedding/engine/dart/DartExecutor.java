package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Stand-in for the engine's messenger. No Dart code runs: a caller plays the Dart side through
 * {@link #invokeMethod} and {@link #setDartHandler}. Every value that crosses is turned into the
 * types that Flutter's standard codec delivers, and a value that codec can't carry is refused as it
 * would refuse it.
 */
public class DartExecutor implements BinaryMessenger {

    /** The Dart side's end: what the app sends on any channel. */
    public interface DartHandler {
        void onMessage(String channel, MethodCall message, MethodChannel.Result reply);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile DartHandler dartHandler;

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall message, MethodChannel.Result reply) {
        // Runs the Dart handler at once on the calling thread; Flutter delivers to Dart
        // asynchronously.
        MethodCall encoded = new MethodCall(message.method, encode(message.arguments));
        DartHandler handler = dartHandler;
        if (handler != null) {
            handler.onMessage(channel, encoded, reply);
        } else if (reply != null) {
            reply.notImplemented();
        }
    }

    public void setDartHandler(DartHandler handler) {
        dartHandler = handler;
    }

    /**
     * A call from the Dart side. It is handled on the main thread, as Flutter does; a channel with
     * no handler answers notImplemented.
     */
    public void invokeMethod(final String channel, String method, Object arguments, final MethodChannel.Result reply) {
        final MethodCall call = new MethodCall(method, encode(arguments));
        mainHandler.post(() -> {
            MethodChannel.MethodCallHandler handler = handlers.get(channel);
            if (handler == null) {
                reply.notImplemented();
                return;
            }
            // A handler that throws is not caught here; Flutter catches a RuntimeException from a
            // handler and replies with an "error" code.
            handler.onMethodCall(call, new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    reply.success(encode(result));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    reply.error(errorCode, errorMessage, encode(errorDetails));
                }

                @Override
                public void notImplemented() {
                    reply.notImplemented();
                }
            });
        });
    }

    /** A value as the standard codec carries it across. */
    public static Object encode(Object value) {
        if (value == null || value instanceof Boolean || value instanceof String || value instanceof byte[]
                || value instanceof int[] || value instanceof long[] || value instanceof double[]
                || value instanceof float[]) {
            return value;
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).intValue();
        }
        if (value instanceof Long) {
            long l = (Long) value;
            return l == (int) l ? (Object) (int) l : (Object) l;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof BigInteger) {
            return ((BigInteger) value).toString(16);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(encode(item));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(encode(entry.getKey()), encode(entry.getValue()));
            }
            return map;
        }
        throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
    }
}
