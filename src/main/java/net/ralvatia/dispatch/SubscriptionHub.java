/*
 * Routes each received packet's JSON text to subscribed listeners by event name, read from
 * "b"."ev", and by the "tp" of each entry in the "ms" array. It also relays connection lifecycle
 * callbacks to ConnEvents with itself as the source, using the same callback-to-notification
 * mapping as MessageHub. Every Subscription sees every message and applies its own filter.
 */
package net.ralvatia.dispatch;

import net.renvatec.ConnEvents;
import net.renvatec.ConnListener;
import net.renvatec.Packet;
import net.renvatec.address.Address;
import net.renvatec.util.Preconditions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息分发接收类
 * <p>
 * 具体所有的逻辑如下：
 * <p>
 * 收到消息之后，各个 listener 如果 「订阅了消息」，则分发消息
 * <p>
 * listener 订阅了关注的消息，如果消息中没有 ms 字段，则只要 evName 一致，就回调
 * 如果有 ms 字段，则只回调一致的 msType
 * <p>
 * listener 可以订阅 全部，在 evName 中设置 *
 * <p>
 * JSON 样例：
 * {"b":{"ev":"Post"},"ms":[{"tp":"U_Block"}]}
 */
public class SubscriptionHub implements ConnListener {

    /**
     * Copy-on-write, so subscribe and unsubscribe can run while a dispatch iterates over a
     * snapshot.
     */
    public final List<Subscription> subscriptions;

    public SubscriptionHub() {
        this.subscriptions = new CopyOnWriteArrayList<>();
    }

    /**
     * No duplicate check: a listener subscribed twice with overlapping filters is called twice per
     * match.
     */
    public void subscribe(String evNames, String msgTypes, MessageListener listener) {
        Subscription subscription = new Subscription(evNames, msgTypes, listener);
        subscriptions.add(subscription);
    }

    public final void dispatch(JSONObject message) {
        String evName = extractEvent(message);
        // Read once before the loop, so every subscription walks the original array even though
        // Subscription.dispatch overwrites "ms" in the shared message.
        JSONArray ms = message.optJSONArray("ms");

        for (Subscription subscription : subscriptions) {
            subscription.dispatch(evName, ms, message);
        }
    }


    public final void dispatchMessage(Packet packet) {
        Preconditions.parseJson(packet.text, this::dispatch);
    }

    /**
     * For {"b":{"ev":"Post"}} this returns "Post"; a missing "b" gives "", and a "b" without "ev"
     * also gives "" through optString.
     */
    public static String extractEvent(JSONObject message) {
        JSONObject header = message.optJSONObject("b");
        if (header == null) {
            return "";
        }
        return header.optString("ev");
    }

    /**
     * Removes, by identity, every subscription holding this listener, whatever its filters.
     */
    public void unsubscribe(MessageListener listener) {
        for (Subscription subscription : subscriptions) {
            if (subscription.listener == listener) {
                subscriptions.remove(subscription);
            }
        }
    }


    @Override
    public void onMessage(Packet message) {
        dispatchMessage(message);
    }

    @Override
    public void onStart() {
        ConnEvents.notifyLogout(this);
    }

    @Override
    public void onConnectSuccess(Address current, long duration) {
        ConnEvents.notifyConnectSuccess(this, current, duration);
    }

    @Override
    public void onConnectFailed(Throwable error, long duration) {
        ConnEvents.notifyConnectFailed(this, error, duration);
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        ConnEvents.notifyExceptionCaught(this, cause);
    }

    @Override
    public void onLoginSuccess(long duration) {
        ConnEvents.notifyLoginSuccess(this, duration);
    }

    @Override
    public void onLogoutSuccess() {
        ConnEvents.notifyDisconnect(this);
    }

    @Override
    public void onUserEvent(Object event) {
        ConnEvents.notifyUserEvent(this, event);
    }

    @Override
    public void onRetry() {
        ConnEvents.notifyChannelActive(this);
    }

    @Override
    public void onReconnect() {
        ConnEvents.notifyChannelInactive(this);
    }

    @Override
    public void onChannelInActive() {
        ConnEvents.notifyLogoutSuccess(this);
    }

    @Override
    public void onServerSelected(Address current, long duration) {
        ConnEvents.notifyServerSelected(this, current, duration);
    }
}
