package dart;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Plays the Dart side on an engine: calls the app's channels and waits for the answer while the
 * main looper runs, and keeps what the app sends (method calls and stream events) in arrival order.
 */
public class DartSide implements DartExecutor.DartHandler {
    /**
     * How long call and await keep running the main looper before they fail with an
     * AssertionError. It is measured on the wall clock, not the looper's clock.
     */
    public static final long TIMEOUT_MS = 20_000;

    /** An answer to a call: kind is "success", "error" or "notImplemented". */
    public static final class Reply {
        public String kind;
        public Object value;
        public String code;
        public String message;
        public Object details;

        public boolean ok() {
            return "success".equals(kind);
        }

        @Override
        public String toString() {
            return "error".equals(kind) ? kind + " " + code + " " + message + " " + details : kind + " " + value;
        }
    }

    /** A call or an event the app sent. */
    public static final class Message {
        public final String channel;
        public final String method;
        public final Object arguments;

        Message(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }

        @Override
        public String toString() {
            return channel + " " + method + " " + arguments;
        }
    }

    public interface Listener {
        void onMessage(Message message);
    }

    private final FlutterEngine engine;
    private final List<Message> received = new ArrayList<>();
    private volatile Listener listener;

    public DartSide(FlutterEngine engine) {
        this.engine = engine;
        // Registers this object as the receiver of everything the app sends toward Dart on this
        // engine.
        engine.getDartExecutor().setDartHandler(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onMessage(String channel, MethodCall message, MethodChannel.Result reply) {
        Message m = new Message(channel, message.method, message.arguments);
        // The message is stored before the listener runs, so a listener that calls await or
        // received() already finds it.
        synchronized (received) {
            received.add(m);
        }
        Listener l = listener;
        if (l != null) {
            l.onMessage(m);
        }
        // A null reply is a message that expects no answer, such as a stream event. Every message
        // that does expect one gets success with a null result.
        if (reply != null) {
            reply.success(null);
        }
    }

    public Reply call(String channel, String method, Object arguments) {
        final Reply reply = new Reply();
        engine.getDartExecutor().invokeMethod(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                synchronized (reply) {
                    reply.value = result;
                    reply.kind = "success";
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                synchronized (reply) {
                    reply.code = errorCode;
                    reply.message = errorMessage;
                    reply.details = errorDetails;
                    reply.kind = "error";
                }
            }

            @Override
            public void notImplemented() {
                synchronized (reply) {
                    reply.kind = "notImplemented";
                }
            }
        });
        // The deadline is wall-clock time, so it still passes when the looper's clock stands
        // still.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // kind is written last and under the same lock as the other fields, so a non-null kind
            // means the reply is complete.
            synchronized (reply) {
                if (reply.kind != null) {
                    return reply;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer to " + channel + " " + method);
            }
            // Answers posted to the main looper only arrive when it runs, so each pass runs it
            // before checking again.
            runLooper();
        }
    }

    /** The first message on channel named method that has come or comes within the timeout. */
    public Message await(String channel, String method) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            synchronized (received) {
                for (Message m : received) {
                    if (m.channel.equals(channel) && m.method.equals(method)) {
                        // The matched message is taken out, so a second await for the same channel
                        // and method waits for the next one. Returning straight after the removal
                        // keeps the iterator from being used again.
                        received.remove(m);
                        return m;
                    }
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("nothing sent on " + channel + " " + method);
            }
            runLooper();
        }
    }

    public List<Message> received() {
        synchronized (received) {
            // A copy made under the lock, so callers can iterate it while app threads keep adding.
            return new ArrayList<>(received);
        }
    }

    /** When the main looper's clock last caught up with real time (System.nanoTime), or 0: it stands still. */
    private static long clockSyncedAt;

    /** From now on the main looper's clock follows real time, as a device's does (the start). */
    public static void followRealTime() {
        clockSyncedAt = System.nanoTime();
    }

    /**
     * Runs what is due on the main looper, then gives other threads a moment. Where the clock
     * follows real time, it first moves on by the real time gone, running each post as it falls due.
     */
    public static void runLooper() {
        if (clockSyncedAt == 0) {
            // idle runs only what is already due and never moves the clock, so delayed posts do
            // not run here.
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            // Only whole milliseconds are taken, and the rest is kept for the next call. For
            // example, 7.6 ms gone moves the clock 7 ms and leaves 0.6 ms.
            long gone = (System.nanoTime() - clockSyncedAt) / 1_000_000;
            clockSyncedAt += gone * 1_000_000;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(gone));
        }
        try {
            // Gives background threads time to post their answers instead of spinning.
            TimeUnit.MILLISECONDS.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
