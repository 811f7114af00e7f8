package app.plugin.im.flutter;

import im.util.MainThreadRunner;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * Sends IM events to Dart as method calls on the IM channel, from the main thread. Events before
 * the plugin is attached are dropped.
 */
public class EventDispatcher {

    /**
     * A single shared instance, so the plugin and the IM code use the same channel.
     */
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    /**
     * Volatile because attach and detach may run on another thread than the main-thread task that
     * reads the channel.
     */
    private volatile MethodChannel channel;

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void attach(MethodChannel channel) {
        this.channel = channel;
    }

    public void detach(MethodChannel channel) {
        // Clears only if the channel is still the current one, so a late detach from an old engine
        // keeps a newer attachment.
        if (this.channel == channel) {
            this.channel = null;
        }
    }

    public void dispatch(String event, Map<String, Object> payload) {
        MainThreadRunner.runOnMainThread(() -> {
            // Read inside the task, so an event queued before a detach is dropped if the channel
            // is gone by the time it runs.
            MethodChannel target = channel;
            if (target != null) {
                target.invokeMethod(event, payload);
            }
        });
    }
}
