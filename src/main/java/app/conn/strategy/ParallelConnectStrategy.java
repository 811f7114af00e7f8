/*
 * Races connects to several server addresses at once and keeps the first that succeeds. connect
 * gathers distinct valid addresses, starts one Bootstrap connect per address, and attaches a
 * ConnectListener carrying state shared by the round. onConnectComplete then uses a
 * compare-and-set flag so only the first success reports onConnected and the rest are closed. It
 * also counts failures, so onConnectFailed fires once every attempt has failed. The futures field
 * holds the current round's attempts for getChannel, isConnecting and close.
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
import io.netty.util.concurrent.Future;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ParallelConnectStrategy implements ConnectStrategy {

    /**
     * How many times collectAddresses asks the connection for a host; equal results collapse in
     * the set, so a round has at most this many attempts.
     */
    public static volatile int parallelCount = 4;

    public final Context context = SdkHolder.getContext();
    /**
     * Volatile so the unsynchronized getChannel sees the list connect swaps in; it starts empty so
     * the other methods work before any connect.
     */
    public volatile List<ChannelFuture> futures = Collections.emptyList();

    /**
     * Calls getHost parallelCount times and keeps the valid results; for example, hosts A, B, A
     * and one invalid host give {A, B}, so two attempts run.
     */
    public final Set<Address> collectAddresses(Connection c) {
        Set<Address> addresses = new HashSet<>();
        for (int i = 0; i < parallelCount; i++) {
            Address address = c.getHost();
            if (Address.isValid(address)) {
                addresses.add(address);
            }
        }

        return addresses;
    }

    @Override
    public Channel getChannel() {
        // Returns the first attempt whose channel is active, or null when none is, including
        // before any connect.
        for (ChannelFuture future : futures) {
            if (future.channel() != null && future.channel().isActive()) {
                return future.channel();
            }
        }

        return null;
    }

    @Override
    public synchronized boolean isConnecting() {
        // True while any attempt in the current round has not finished.
        for (ChannelFuture future : futures) {
            if (!future.isDone()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public synchronized void connect(Bootstrap bootstrap, Connection connection) {

        long start = Preconditions.now();

        // Reports the previous link as lost before checking anything; a missing network then fails
        // at once with an elapsed time of 0.
        connection.onConnectionLost();

        if (!Preconditions.isNetworkAvailable(context)) {
            Logger.log("ParallelConnectStrategy", "\u7f51\u7edc\u672a\u8fde\u63a5");
            connection.onConnectFailed(new InkeConnException.NoNetWorkException(), 0);
            return;
        }

        Set<Address> addresses = collectAddresses(connection);
        if (addresses.isEmpty()) {
            long costTime = Preconditions.now() - start;
            connection.onConnectFailed(new InkeConnException.InvalidConnAddressException("address is empty"), costTime);
            return;
        }

        // The address count is fixed before any attempt starts and becomes the total each listener
        // compares failures against.
        int size = addresses.size();
        final AtomicBoolean completed = new AtomicBoolean(false);
        final AtomicInteger failCount = new AtomicInteger(0);
        // A plain list; it is written only inside the synchronized block in onConnectComplete.
        final List failCauses = new ArrayList();

        // Copy-on-write: a first success closes the others on the event loop while this loop may
        // still be adding; an attempt added after that closes itself when it connects.
        List<ChannelFuture> tmp = new CopyOnWriteArrayList<>();
        for (Address address : addresses) {
            Logger.log("ParallelConnectStrategy", "start connect -> " + address.host + ":" + address.port);
            ChannelFuture f = bootstrap.connect(address.host, address.port);
            tmp.add(f);
            f.addListener(new ConnectListener(this, completed, address, tmp, f, connection, start, failCount, failCauses, size));
        }

        // Published only after every attempt has started, so until then isConnecting, getChannel
        // and close still see the previous round's list.
        futures = tmp;
    }

    public void onConnectComplete(AtomicBoolean completed,
                                  Address address, List futures,
                                  ChannelFuture currentFuture, Connection connection, long connectStart,
                                  AtomicInteger failCount, List failures, int total,
                                  Future f) throws Exception {
        if (f.isSuccess()) {
            // Exactly one success can flip the flag; any later success closes its own channel
            // instead of reporting.
            if (completed.compareAndSet(false, true)) {
                Logger.log("ParallelConnectStrategy", "first connection is Success -> " + address.host + ":" + address.port);
                // The other attempts are closed before reporting, so the connection is told about
                // a single live channel.
                closeOthers(futures, currentFuture);
                connection.onConnected(address, Preconditions.now() - connectStart);
            } else {
                Logger.log("ParallelConnectStrategy", "some one has connect success earlier -> " + address.host + ":" + address.port);
                Preconditions.closeFuture(currentFuture, "ParallelConnectStrategy");
            }
        } else {
            Logger.log("ParallelConnectStrategy", "connection fail -> " + address.host + ":" + address.port + " Cause " + describeFailure(f));
            int currentFailCount;
            synchronized (ParallelConnectStrategy.this) {
                // The counter and list are updated under one lock, so the failure that reaches the
                // total sees every cause already in the list.
                currentFailCount = failCount.incrementAndGet();
                failures.add(describeFailure(f));
            }
            // Reported outside the lock: a shutdown holds the connection's lock while it closes this strategy.
            if (currentFailCount == total) {
                // Fires only when no attempt succeeded; with three addresses, the third failure
                // makes the count 3 and reports all three causes joined by toString.
                connection.onConnectFailed(new InkeConnException(failures.toString()), Preconditions.now() - connectStart);
            }
        }
    }

    /**
     * Produces the text stored for a failed attempt: cancelled, the cause's message, or a
     * fallback; a null message shows as null in the joined list.
     */
    public final String describeFailure(Future<?> f) {
        if (f.isSuccess()) {
            return "success, impossible";
        } else if (f.isCancelled()) {
            return "cancelled";
        } else {
            Throwable cause = f.cause();
            if (cause != null) {
                return cause.getMessage();
            }

            return "unknown fail";
        }
    }

    /**
     * Cancels pending attempts and closes every channel except current; close passes null, so all
     * are closed.
     */
    public final void closeOthers(List<ChannelFuture> futures, ChannelFuture current) {
        for (ChannelFuture future : futures) {
            if (future == current) continue;
            if (!future.isDone()) {
                future.cancel(true);
            }
            Preconditions.closeFuture(future, "ParallelConnectStrategy");
        }
    }

    @Override
    public synchronized void close() {
        closeOthers(futures, null);
    }
}
