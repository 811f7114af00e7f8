/*
 * Watches one connection's lifecycle events and drives its reconnection. A channel going inactive,
 * a timeout user event, or the once-per-second check started by onReconnect all ask the connection
 * to reconnect; logState skips the request when the channel is already connected or shut down.
 * Most other callbacks are forwarded unchanged to ConnEvents with this listener as the source. The
 * checkTask field is shared between onReconnect, which replaces it, and onStart, which cancels it,
 * both under this object's monitor.
 */
package app.net.session;

import app.conn.core.Connection;
import app.luban.core.NetworkConfig;
import net.renvatec.Packet;
import net.renvatec.ConnEvents;
import net.renvatec.ConnListener;
import net.renvatec.address.Address;
import app.lib.kit.net.conn.protocol.timer.TimeoutEvent;
import net.renvatec.util.Preconditions;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 连接监控器, 负载进行连接的重连
 */
public class ConnectionMonitor implements ConnListener {

    public final NetworkConfig scheduler;
    public final Connection channel;

    /**
     * Periodic check scheduled by onReconnect. It is replaced or cancelled only while holding this
     * object's lock, so two onReconnect calls do not leave two checks running.
     */
    public ScheduledFuture<?> checkTask;

    public ConnectionMonitor(Connection channel, NetworkConfig scheduler) {
        this.scheduler = scheduler;
        this.channel = channel;
    }

    /**
     * Requests a reconnect tagged with the reason and the connection's string form. It returns
     * without action when the channel is connected or shut down, so the routine check does nothing
     * on a healthy link.
     */
    public final void logState(String reason) {
        if (channel.isConnected() || channel.isShutdown()) {
            return;
        }

        channel.reconnect(reason + ", " + channel);
    }

    @Override
    public void onRetry() {
        ConnEvents.notifyChannelActive(this);
    }

    @Override
    public void onStart() {
        synchronized (this) {
            // Stops any routine check left running from an earlier reconnect.
            Preconditions.cancel(checkTask);
        }
    }

    @Override
    public void onMessage(Packet packet) {
        ConnEvents.notifyMessageReceived(this, packet);
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        ConnEvents.notifyExceptionCaught(this, cause);
    }

    @Override
    public void onUserEvent(Object evt) {
        if (evt instanceof TimeoutEvent) {
            int seq = ((TimeoutEvent) evt).type;
            // The event's type serves only as a label in the reconnect reason; for example, type 0
            // yields "timeout-0".
            channel.reconnect("timeout-" + seq);
        }
    }

    @Override
    public void onChannelInActive() {
        logState("channelInActive");
    }

    @Override
    public void onLogoutSuccess() {
        ConnEvents.notifyDisconnect(this);
    }

    @Override
    public void onLoginSuccess(long rtt) {
        ConnEvents.notifyLoginSuccess(this, rtt);
    }

    @Override
    public void onReconnect() {
        synchronized (this) {
            // 取消之前的任务
            Preconditions.cancel(checkTask);

            // 启动连接状态检查任务
            this.checkTask = scheduler.getScheduler().scheduleAtFixedRate(
                    () -> logState("routine check"), 1, 1, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onConnectSuccess(Address address, long rtt) {
        ConnEvents.notifyConnectSuccess(this, address, rtt);
    }

    @Override
    public void onServerSelected(Address address, long rtt) {
        ConnEvents.notifyServerSelected(this, address, rtt);
    }

    @Override
    public void onConnectFailed(Throwable cause, long rtt) {
        ConnEvents.notifyConnectFailed(this, cause, rtt);
    }
}
