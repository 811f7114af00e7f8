/*
 * Connects to the single host the connection supplies and reports the outcome through its
 * callbacks. connect reports the previous link as lost, and fails at once without a network or
 * with an invalid host. Otherwise it starts one Bootstrap connect whose listener reports success,
 * cancellation or failure with the elapsed time. The latest future is kept for getChannel,
 * isConnecting and close.
 */
package app.conn.strategy;

import android.content.Context;

import com.wellara.luban.comm.conn.core.InkeConnException;

import app.conn.core.Connection;
import app.luban.core.SdkHolder;
import net.renvatec.address.Address;
import net.renvatec.util.Logger;
import net.renvatec.util.Preconditions;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

import java.util.Optional;

public class SimpleConnectStrategy implements ConnectStrategy {

    /**
     * Assigned under the instance lock after the listener is attached; it stays null until the
     * first valid connect.
     */
    public ChannelFuture future;
    public Context context = SdkHolder.getContext();

    @Override
    public void connect(Bootstrap bootstrap, Connection connection) {

        long start = Preconditions.now();

        connection.onConnectionLost();

        if (!Preconditions.isNetworkAvailable(context)) {
            Logger.log("SimpleConnectStrategy", "\u7f51\u7edc\u672a\u8fde\u63a5");
            connection.onConnectFailed(new InkeConnException.NoNetWorkException(), 0);
            return;
        }

        Address host = connection.getHost();
        if (Address.isValid(host)) {

            ChannelFuture newFuture = bootstrap.connect(host.host, host.port).addListener((f) -> {
                long costTime = Preconditions.now() - start;
                if (f.isSuccess()) {
                    connection.onConnected(host, costTime);
                } else if (f.isCancelled()) {
                    // A cancelled attempt, which close causes for a pending one, goes to
                    // onServerSelected rather than to onConnectFailed.
                    connection.onServerSelected(host, costTime);
                } else {
                    connection.onConnectFailed(f.cause(), costTime);
                }
            });

            synchronized (SimpleConnectStrategy.this) {
                future = newFuture;
            }
        } else {
            connection.onConnectFailed(new InkeConnException.InvalidConnAddressException("host invalid"), 0);
        }
    }

    @Override
    public Channel getChannel() {
        // Unsynchronized read that yields null when there is no future or its channel is not
        // active.
        return Optional.ofNullable(future).map(ChannelFuture::channel)
                .filter(Channel::isActive).orElseGet(() -> null);
    }

    @Override
    public synchronized boolean isConnecting() {
        return future != null && !future.isDone();
    }

    @Override
    public synchronized void close() {
        // Nothing to close before the first valid connect; otherwise a pending attempt is
        // cancelled before its channel is closed.
        if (future == null) return;
        if (!future.isDone()) {
            future.cancel(true);
        }
        Preconditions.closeFuture(future, "SimpleConnectStrategy");
    }
}
