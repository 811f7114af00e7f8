package app.push.flutter;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import push.PushListener;

/**
 * Whether notification clicks go to Flutter live (set by luban_comm "config"), and the clicks that
 * came while they did not, such as the one that started the app, kept until Flutter listens on
 * inke_push_channel_notification.
 */
public final class InkePushManager implements PushListener {
    private static final InkePushManager instance = new InkePushManager();

    /**
     * Push callbacks may add while the Flutter side reads, and copy-on-write lets readers iterate
     * without a lock.
     */
    private final List<JSONObject> pendingMessages = new CopyOnWriteArrayList<>();
    /**
     * It is set from the channel side and read on push callbacks, so volatile makes each write
     * visible at once.
     */
    private volatile boolean enabled;

    public static InkePushManager getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * This is the live list, not a copy. Nothing here removes entries, so whoever delivers them
     * must clear it.
     */
    public List<JSONObject> getPendingMessages() {
        return pendingMessages;
    }

    @Override
    public boolean handleNotification(Context context, int channelType, JSONObject message) {
        // Clicks that arrive while Flutter is live are not queued here.
        if (!enabled) {
            pendingMessages.add(message);
        }
        return false;
    }

    @Override
    public void onPassThrough(Context context, int channelType, JSONObject message) {
    }

    @Override
    public void onLinkClick(Context context, int channelType, String url) {
    }
}
