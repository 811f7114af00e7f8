/*
 * Static notification points, one for each connection event, each taking the ConnListener and that
 * event's data, such as a server Address, a time value or a Throwable cause. Every method body
 * here is empty, so a call returns without invoking any listener callback.
 */
package net.renvatec;

import net.renvatec.address.Address;

public final class ConnEvents {
    public static void notifyChannelActive(ConnListener p) {
    }

    public static void notifyLoginSuccess(ConnListener p, long connectionLostTime) {
    }

    public static void notifyMessageReceived(ConnListener p, Packet msg) {
    }

    public static void notifyServerSelected(ConnListener p, Address server, long connectTime) {
    }

    public static void notifyUserEvent(ConnListener p, Object evt) {
    }

    public static void notifyExceptionCaught(ConnListener p, Throwable cause) {
    }

    public static void notifyConnectFailed(ConnListener p, Throwable cause, long connectTime) {
    }

    public static void notifyLogoutSuccess(ConnListener p) {
    }

    public static void notifyConnectSuccess(ConnListener p, Address server, long connectTime) {
    }

    public static void notifyChannelInactive(ConnListener p) {
    }

    public static void notifyDisconnect(ConnListener p) {
    }
    
    public static void notifyLogout(ConnListener p) {
    }
}
