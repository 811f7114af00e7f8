/*
 * Receives connection callbacks as a ConnListener and fans login and logout results out to
 * registered IConnStateListener instances, while every other callback is handed to a ConnEvents
 * static method together with this instance. Listeners live in a CopyOnWriteArrayList. Each
 * dispatch therefore walks a snapshot, and a listener may add or remove listeners, even from
 * inside its own callback or from another thread, without a ConcurrentModificationException.
 * Registration skips listeners already present by equals.
 */
package com.wellara.luban.comm.api.center;

import com.wellara.luban.comm.api.IConnStateListener;

import net.renvatec.ConnEvents;
import net.renvatec.ConnListener;
import net.renvatec.Packet;
import net.renvatec.address.Address;
import net.renvatec.util.Preconditions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnStateCenter implements ConnListener {

    public final static String TAG = "ConnStateCenter";
    /**
     * Public and returned as the live list by getConnStateListeners, so code that mutates it
     * directly bypasses the duplicate check in addConnStateListener.
     */
    public final List<IConnStateListener> mConnStateListeners = new CopyOnWriteArrayList<>();

    public void addConnStateListener(IConnStateListener connStateListener) {
        // A listener equal to one already registered is not added again, so registering twice
        // through this method still yields one notification per event.
        if (!mConnStateListeners.contains(connStateListener)) {
            mConnStateListeners.add(connStateListener);
        }
    }

    public List<IConnStateListener> getConnStateListeners() {
        return mConnStateListeners;
    }

    @Override
    public void onLoginSuccess(long uid) {
        // The uid from the login result is passed unchanged to each listener's onLogin.
        Preconditions.forEach(mConnStateListeners, item -> item.onLogin(uid));
    }

    @Override
    public void onLogoutSuccess() {
        Preconditions.forEach(mConnStateListeners, IConnStateListener::onLogout);
    }

    public void removeConnStateListener(IConnStateListener connStateListener) {
        // Removes the first equal entry; removing a listener that was never added changes nothing.
        mConnStateListeners.remove(connStateListener);
    }

    // The remaining callbacks use the shared default handling in ConnEvents.
    @Override
    public void onStart() {
        ConnEvents.notifyLogout(this);
    }

    @Override
    public void onMessage(Packet packet) {
        ConnEvents.notifyMessageReceived(this, packet);
    }

    @Override
    public void onServerSelected(Address address, long networkScore) {
        ConnEvents.notifyServerSelected(this, address, networkScore);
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
    public void onConnectFailed(Throwable throwable, long networkScore) {
        ConnEvents.notifyConnectFailed(this, throwable, networkScore);
    }

    @Override
    public void onConnectSuccess(Address address, long networkScore) {
        ConnEvents.notifyConnectSuccess(this, address, networkScore);
    }

    @Override
    public void onExceptionCaught(Throwable throwable) {
        ConnEvents.notifyExceptionCaught(this, throwable);
    }

    @Override
    public void onUserEvent(Object event) {
        ConnEvents.notifyUserEvent(this, event);
    }
}
