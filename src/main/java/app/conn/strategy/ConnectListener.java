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
    private final int totalCount;

    public ConnectListener(ParallelConnectStrategy parallelConnectStrategy, AtomicBoolean ab, Address address, List futures, ChannelFuture future, Connection connection, long conn, AtomicInteger fc, List fca, int size) {
        this.parallelConnectStrategy = parallelConnectStrategy;
        this.completed = ab;
        this.address = address;
        this.futures = futures;
        this.future = future;
        this.connection = connection;
        this.connectStart = conn;
        this.failCount = fc;
        this.failCauses = fca;
        this.totalCount = size;
    }

    @Override
    public final void operationComplete(Future future) throws Exception {
        parallelConnectStrategy.onConnectComplete(completed, address, futures, this.future, connection, connectStart, failCount, failCauses, totalCount, future);
    }
}
