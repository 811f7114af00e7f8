/*
 * Netty future listener for one attempt in a parallel connect round, forwarding that attempt's
 * state to ParallelConnectStrategy.onConnectComplete. The completed flag, fail counter, failure
 * list and future list are created once per round and shared by every listener in it. That sharing
 * lets the strategy pick the first success and notice when all attempts have failed.
 */
package app.conn.strategy;

import app.conn.core.Connection;

import io.netty.channel.ChannelFuture;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.renvatec.address.Address;

public final class ConnectListener implements GenericFutureListener {

    private final ParallelConnectStrategy parallelConnectStrategy;
    private final AtomicBoolean completed;
    private final Address address;
    private final List futures;
    private final ChannelFuture future;
    private final Connection connection;
    private final long connectStart;
    private final AtomicInteger failCount;
    private final List failCauses;
    /**
     * The number of distinct addresses tried in the round; failure is reported once the fail
     * counter reaches it.
     */
    private final int totalCount;

    public ConnectListener(ParallelConnectStrategy parallelConnectStrategy, AtomicBoolean completed, Address address, List futures, ChannelFuture future, Connection connection, long connectStart, AtomicInteger failCount, List failCauses, int totalCount) {
        this.parallelConnectStrategy = parallelConnectStrategy;
        this.completed = completed;
        this.address = address;
        this.futures = futures;
        this.future = future;
        this.connection = connection;
        this.connectStart = connectStart;
        this.failCount = failCount;
        this.failCauses = failCauses;
        this.totalCount = totalCount;
    }

    @Override
    public final void operationComplete(Future future) throws Exception {
        // this.future is the attempt this listener was built for; the parameter is the future
        // Netty notifies with, passed last as the outcome to inspect.
        parallelConnectStrategy.onConnectComplete(completed, address, futures, this.future, connection, connectStart, failCount, failCauses, totalCount, future);
    }
}
