/*
 * Keeps a logged-in connection alive with periodic ping packets and reports their round-trip time.
 * Login success starts a fixed-rate task that sends pings, and both logout and start stop it. A
 * ping reply produces a HeartbeatEvent holding the time since the last successfully sent ping.
 * startHeartbeat and stopHeartbeat share heartbeatTask under this object's lock; the other
 * listener callbacks are forwarded to ConnEvents, and onReconnect does nothing.
 */
package app.net.session.heartbeat;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.conn.code.CommandIds;
import app.conn.core.ConnResultCallback;
import app.conn.core.ConnManager;
import app.luban.core.NetworkConfig;
import net.renvatec.Packet;
import net.renvatec.ConnEvents;
import net.renvatec.ConnListener;
import net.renvatec.address.Address;
import net.renvatec.util.Logger;
import net.renvatec.util.Preconditions;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 心跳处理器
 */
public class HeartbeatHandler implements ConnListener {

    private static final String TAG = "Heartbeat";

    public final UInt16 heartbeatCmd;

    public final NetworkConfig config;

    public final ConnManager connection;

    public volatile ScheduledFuture<?> heartbeatTask;
    /**
     * Updated only when a ping send succeeds, so a reply's rtt is measured from the latest
     * successful send.
     */
    public volatile long lastPingTime = Preconditions.now();

    public HeartbeatHandler(ConnManager connection, NetworkConfig config) {
        this.connection = connection;
        this.config = config;
        this.heartbeatCmd = CommandIds.PING;
    }

    public final void sendHeartbeat() {
        Logger.info(TAG, "发送心跳, conn:" + connection);
        connection.sendMessage(connection.newPacket(heartbeatCmd), new ConnResultCallback() {
            @Override
            public void onFail(int code, Throwable t, JSONObject extra) {
                Logger.error(TAG, "send heartbeat failed, code: " + code, t);
            }

            @Override
            public void onSuccess(JSONObject result) {
                Logger.debug(TAG, "send heartbeat success");
                lastPingTime = Preconditions.now();
            }
        });
    }

    public final synchronized void startHeartbeat() {
        // While a task is running, repeated login callbacks do nothing, so only one ping schedule
        // exists at a time.
        if (heartbeatTask != null) {
            return;
        }

        // The first ping goes out after 2 seconds, then one every heartbeatInterval seconds; for
        // example, an interval of 30 sends pings at 2, 32 and 62 seconds.
        heartbeatTask = config.getScheduler().scheduleAtFixedRate(
                this::sendHeartbeat, 2, config.heartbeatInterval, TimeUnit.SECONDS);
    }

    public final synchronized void stopHeartbeat() {
        Logger.debug(TAG, "stop heartbeat, conn:" + connection);
        if (heartbeatTask != null) {
            // cancel(true) may interrupt a ping in progress. Clearing the field lets a later login
            // start a new task.
            heartbeatTask.cancel(true);
            heartbeatTask = null;
        }
    }

    @Override
    public void onLoginSuccess(long rtt) {
        startHeartbeat();
    }

    @Override
    public void onLogoutSuccess() {
        stopHeartbeat();
    }

    @Override
    public void onMessage(Packet packet) {
        // Only ping replies are handled here; every other packet is ignored.
        if (!packet.cmd.equals(heartbeatCmd)) {
            return;
        }

        Logger.debug(TAG, "接收到心跳回包: " + packet.rescode);

        long rtt = Preconditions.now() - lastPingTime;
        connection.sendRaw(new HeartbeatEvent(rtt));
    }

    @Override
    public void onStart() {
        stopHeartbeat();
    }

    @Override
    public void onRetry() {
        ConnEvents.notifyChannelActive(this);
    }

    @Override
    public void onServerSelected(Address address, long rtt) {
        ConnEvents.notifyServerSelected(this, address, rtt);
    }

    @Override
    public void onChannelInActive() {
        ConnEvents.notifyChannelInactive(this);
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        ConnEvents.notifyExceptionCaught(this, cause);
    }

    @Override
    public void onUserEvent(Object evt) {
        ConnEvents.notifyUserEvent(this, evt);
    }

    @Override
    public void onConnectSuccess(Address address, long rtt) {
        ConnEvents.notifyConnectSuccess(this, address, rtt);
    }

    @Override
    public void onConnectFailed(Throwable t, long rtt) {
        ConnEvents.notifyConnectFailed(this, t, rtt);
    }

    @Override
    public void onReconnect() {
        // nothing
    }
}
