/*
 * Connection listener that keeps counters and timestamps for one tagged connection and logs them.
 * It tracks connect attempts, successful connects with their summed cost, and received packets,
 * along with when a connect started, succeeded and became active. Methods that read or change
 * these fields are synchronized on the instance, so updates from different threads do not
 * interleave.
 */
package net.milevio;

import app.conn.code.ExtCommandIds;

import net.renvatec.util.Logger;
import net.renvatec.util.Preconditions;

import net.renvatec.ConnEvents;
import net.renvatec.ConnListener;
import net.renvatec.Packet;
import net.renvatec.address.Address;

public class ConnStats implements ConnListener {
    public final String tag;
    /**
     * Counts every packet passed to onMessage, whatever its rescode.
     */
    public int receiveCount = 0;

    /* 尝试建立长连接的次数 */
    public int connectCount = 0;
    /* 建立长连接成功次数 */
    public int successCount = 0;
    /**
     * Sum of the cost arguments of every onConnectSuccess call.
     */
    public int totalCost = 0;
    /* 连接建立完成时刻 */
    public long connectedTime;
    /* 长连接状态变为 ACTIVE 的时刻*/
    public long activeTime;
    /* 连接开始 建立 时刻*/
    public volatile long connectStartTime = -1;


    public ConnStats(String tag) {
        this.tag = tag;
    }

    @Override
    public synchronized void onStart() {
        Logger.info(tag, "onShutdown() called");
        Logger.info(tag, "stat: total receiveMsgCount: " + receiveCount
                + ", totalConnectTimes: " + connectCount
                + ", successConnectTimes: " + successCount);
    }

    @Override
    public synchronized void onRetry() {
        Logger.info(tag, "onChannelActive() called");
        activeTime = Preconditions.now();
    }

    @Override
    public synchronized void onReconnect() {
        // The first call logs now minus -1, so a clock reading of 5000 logs 5001. Later calls log
        // the gap between connect starts.
        Logger.info(tag, "onConnectStart() called, cost since last connect: " + (Preconditions.now() - connectStartTime));
        connectStartTime = Preconditions.now();
        // Counted when a connect starts, before its outcome is known; successCount rises only in
        // onConnectSuccess.
        connectCount++;
    }

    @Override
    public synchronized void onChannelInActive() {
        Logger.info(tag, "onChannelInActive() called");
        // If onRetry never ran, activeTime is 0 and the logged span is the raw current time.
        Logger.info(tag, "active time: " + (Preconditions.now() - activeTime) + ", receiveMsgCount: " + receiveCount);
    }

    @Override
    public synchronized void onConnectFailed(Throwable cause, long cost) {
        Logger.info(tag, "onConnectFailed() called with: cause = [" + cause + "], cost = [" + cost + "]");
    }

    @Override
    public synchronized void onConnectSuccess(Address address, long cost) {
        Logger.info(tag, "onConnectSuccess，addr: " + address + ", cost: " + cost);
        connectedTime = Preconditions.now();
        successCount++;
        this.totalCost += cost;
    }

    @Override
    public synchronized void onExceptionCaught(Throwable cause) {
        Logger.info(tag, "onExceptionCaught() called with: cause = [" + cause + "]");
    }

    @Override
    public synchronized void onUserEvent(Object evt) {
        Logger.info(tag, "onUserEvent() called with: evt = [" + evt + "]");
    }

    @Override
    public synchronized void onServerSelected(Address address, long cost) {
        Logger.info(tag, "onConnectCanceled() called with: addr = [" + address + "], cost = [" + cost + "]");
    }

    @Override
    public synchronized void onMessage(Packet msg) {
        receiveCount++;
        // Only the first packet since this object was created is timed, because receiveCount is
        // only ever incremented.
        if (receiveCount == 1) {
            long curTime = Preconditions.now();
            Logger.info(tag, "receive first msg, cost since connected: " + (curTime - connectedTime)
                    + ", cost since last active: " + (curTime - activeTime));
        }
        // Any rescode other than ExtCommandIds.RESERVED_1 is logged as a warning; the packet is
        // still counted above.
        if (!msg.rescode.equals(ExtCommandIds.RESERVED_1)) {
            Logger.warn(tag, "收到resCode不成功的消息: " + msg);
        }
    }

    /**
     * Not synchronized: login and logout only forward to ConnEvents and touch no counters.
     */
    @Override
    public void onLoginSuccess(long cost) {
        ConnEvents.notifyLoginSuccess(this, cost);
    }

    @Override
    public void onLogoutSuccess() {
        ConnEvents.notifyDisconnect(this);
    }
}
