/*
 * Callbacks for a connection's lifecycle: start, server selection, connect success or failure with
 * timings, login and logout, retry and reconnect, inbound Packet messages, exceptions and
 * arbitrary user events.
 */
package net.renvatec;

import net.renvatec.address.Address;

public interface ConnListener {
    void onStart();

    void onMessage(Packet msg);

    void onServerSelected(Address server, long selectTime);

    void onRetry();

    void onReconnect();

    void onChannelInActive();

    void onConnectFailed(Throwable cause, long connectTime);

    void onConnectSuccess(Address server, long connectTime);

    void onExceptionCaught(Throwable cause);

    void onLoginSuccess(long connectedMills);

    void onLogoutSuccess();

    void onUserEvent(Object evt);
}
