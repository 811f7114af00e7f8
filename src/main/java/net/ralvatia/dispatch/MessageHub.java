/*
 * Passes each received packet's text, parsed as JSON, to every registered MessageListener without
 * filtering. It also relays each connection lifecycle callback to ConnEvents with itself as the
 * source. Several callbacks reach differently named notifications: onStart goes to notifyLogout,
 * onLogoutSuccess to notifyDisconnect, onRetry to notifyChannelActive, onReconnect to
 * notifyChannelInactive and onChannelInActive to notifyLogoutSuccess.
 */
package net.ralvatia.dispatch;

import net.renvatec.ConnEvents;
import net.renvatec.ConnListener;
import net.renvatec.Packet;
import net.renvatec.address.Address;
import net.renvatec.util.Preconditions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 消息分发目标类
 */
public class MessageHub  implements ConnListener {


    /**
     * A copy-on-write list: each loop walks a snapshot, so listeners may be added or removed
     * during a dispatch, and removeListener can delete while iterating without a
     * ConcurrentModificationException.
     */
    public final List<MessageListener> listeners;

    public MessageHub() {
        this.listeners = new CopyOnWriteArrayList<>();
    }

    public void addListener(MessageListener listener) {
        listeners.add(listener);
    }

    /**
     * Matches by identity, not equals, and removes every occurrence, so a listener added twice is
     * fully removed.
     */
    public void removeListener(MessageListener listener) {
        for (MessageListener ml : listeners) {
            if (ml == listener) {
                listeners.remove(ml);
            }
        }
    }

    @Override
    public void onMessage(Packet message) {
        dispatchMessage(message);
    }

    public final void dispatch(JSONObject message) {
        // Listeners are called in the order they were added; one that throws ends the loop, so
        // later ones miss that message.
        for (MessageListener listener : listeners) {
            listener.onMessage(message);
        }
    }

    public final void dispatchMessage(Packet packet) {
        Preconditions.parseJson(packet.text, this::dispatch);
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
