/*
 * Owns one Netty client channel at a time. connect builds a bootstrap on a single-thread event
 * loop, whose pipeline chains write and read timeouts, packet encoding and decoding, cipher
 * handlers, and handlers sharing one MsgIdCache; it then hands the bootstrap to a ConnectStrategy,
 * which holds the live channel. Channel and connect events become calls on a copy-on-write
 * listener list, and most of these are skipped once shutdown is set. A connect failure triggers
 * reconnect, which closes the transport and defers to the attached Retryer. The cipher must be set
 * before connect, because each channel's pipeline binds its methods. shutdown is terminal: it
 * closes the transport, calls onStart on the listeners, clears them and stops the event loop.
 */
package app.conn.core;

import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.luban.core.NetworkConfig;
import app.luban.core.SdkHolder;
import app.conn.code.ChannelTypes;
import app.conn.strategy.ConnectStrategy;
import app.conn.strategy.SimpleConnectStrategy;
import app.net.retry.BackoffRetryer;
import app.net.retry.Retryer;
import app.net.session.ConnectionMonitor;
import net.ralvatia.dedup.InboundDedupHandler;
import net.ralvatia.dedup.MsgIdCache;
import net.ralvatia.dedup.OutboundIdHandler;
import net.renvatec.ConnListener;
import net.renvatec.Packet;
import net.renvatec.address.Address;
import net.renvatec.codec.DecompressHandler;
import net.renvatec.codec.DecryptHandler;
import net.renvatec.codec.EncryptHandler;
import net.renvatec.codec.PacketDecoder;
import net.renvatec.codec.PacketEncoder;
import net.renvatec.util.Logger;
import net.renvatec.util.Preconditions;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;
import io.netty.util.concurrent.Future;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class Connection {
    /**
     * Set by attachConnector, which also calls attach so the retryer knows this connection;
     * reconnect delegates to it.
     */
    public volatile Retryer retryer;
    /**
     * One cache instance, shared by OutboundIdHandler and InboundDedupHandler and kept across
     * reconnects, since each new pipeline reuses it.
     */
    public final MsgIdCache msgCache = new MsgIdCache(2000);
    /**
     * Address last passed to onConnected; it is not cleared on disconnect.
     */
    public volatile Address sessionInfo;
    /**
     * Empty means no gid; onDisconnected resets it to empty, and ConnManager.buildBody adds a gid
     * only when it is non-empty.
     */
    public volatile String gid = "";
    /**
     * Guarded by this object's lock; once set to true, nothing resets it.
     */
    public boolean shutdown = false;
    /**
     * A single event-loop thread serves every channel this connection opens; shutdown stops it
     * last.
     */
    public final EventLoopGroup eventLoop = new NioEventLoopGroup(1);
    /**
     * Must be non-null before connect: the pipeline binds cipher::encrypt and cipher::decrypt, and
     * binding a method reference on null throws NullPointerException. The binding happens per
     * pipeline, so a later setCipher affects only channels built afterwards.
     */
    public Cipher cipher;
    /**
     * Plain int written by ConnManager and here (1 on connection lost, 2 on connect);
     * ConnManager.login compares it against 2.
     */
    public int state = 0;
    /**
     * Copy-on-write, so listeners can be added or removed while a notification iterates; cleanup
     * empties it.
     */
    public final List<ConnListener> listeners = new CopyOnWriteArrayList<>();
    public final UInt16 defaultPacketType;
    public final NetworkConfig config;
    /**
     * Holds the live channel; isConnected and writePacket read the channel from it.
     */
    public volatile ConnectStrategy transport = new SimpleConnectStrategy();

    /**
     * Each connection starts with a ConnectionMonitor as its first listener and a BackoffRetryer
     * attached.
     */
    public Connection() {
        this.defaultPacketType = ChannelTypes.CHANNEL_3;
        this.config = SdkHolder.getConfig();
        this.addListener(new ConnectionMonitor(this, this.config));
        this.attachConnector(new BackoffRetryer(this.config, 400, 1.5F, 2000));
    }

    public void setTransport(ConnectStrategy transport) {
        this.transport = transport;
    }

    public Address getLoginInfo() {
        return this.sessionInfo;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public Address getHost() {
        return this.config.getIpProvider();
    }

    public void removeListener(ConnListener listener) {
        this.listeners.remove(listener);
    }

    public MsgIdCache getMsgCache() {
        return this.msgCache;
    }

    /**
     * True means the strategy holds a channel, not that login has finished.
     */
    public boolean isConnected() {
        return this.transport.getChannel() != null;
    }

    public boolean isConnecting() {
        return this.transport.isConnecting();
    }

    public synchronized boolean isShutdown() {
        return this.shutdown;
    }

    /**
     * Reached from channelInactive. gid is cleared under the lock so bodies built afterwards omit
     * it; the listener calls run outside the lock, each through runSafely.
     */
    public void onDisconnected() {
        if (this.isShutdown()) {
            return;
        }
        synchronized (this) {
            this.setGid("");
        }

        Preconditions.forEach(this.listeners, L -> runSafely(L::onChannelInActive));
    }


    /**
     * Not guarded by shutdown and not wrapped in runSafely; sets state 1 and then calls
     * onReconnect on the listeners.
     */
    public void onConnectionLost() {
        this.setState(1);
        Preconditions.forEach(this.listeners, ConnListener::onReconnect);
    }

    public void onLogout() {
        if (this.isShutdown()) {
            return;
        }
        Preconditions.forEach(this.listeners, l -> runSafely(l::onLogoutSuccess));
    }

    /**
     * Checks the shutdown flag first, so it is meant to run from shutdown. The listeners get
     * onStart and are then removed, so later events reach nobody.
     */
    public void cleanup() {
        synchronized (this) {
            Preconditions.checkState(this.shutdown);
        }
        Preconditions.forEach(this.listeners, ConnListener::onStart);
        this.listeners.clear();
    }

    /**
     * The flag is set before the transport closes, both under one lock, so the channelInactive
     * caused by this close finds the flag set and is ignored. Listeners are notified outside the
     * lock, and the event loop stops last.
     */
    public void shutdown() {
        synchronized (this) {
            this.shutdown = true;
            this.transport.close();
        }

        this.cleanup();
        this.eventLoop.shutdownGracefully();
    }

    /**
     * Placed after the decode handlers, so channelRead0 sees decoded Packet objects; it notifies
     * the listeners and then passes the packet on. Each callback calls super first so the event
     * keeps moving along the pipeline.
     */
    public final ChannelInboundHandlerAdapter newStateHandler() {
        return new SimpleChannelInboundHandler<Packet>() {
            @Override
            public void channelRead0(ChannelHandlerContext ctx, Packet message) {
                Connection.this.onMessage(message);
                ctx.fireChannelRead(message);
            }

            @Override
            public void channelActive(ChannelHandlerContext ctx) throws Exception {
                super.channelActive(ctx);
                // Each channel activation becomes onRetry for the listeners, and ConnManager
                // answers it with login.
                Connection.this.onChannelActive(ctx);
            }

            @Override
            public void channelInactive(ChannelHandlerContext ctx) throws Exception {
                super.channelInactive(ctx);
                Connection.this.onDisconnected();
            }

            @Override
            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
                super.exceptionCaught(ctx, cause);
                Connection.this.onExceptionCaught(cause);
            }

            @Override
            public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
                super.userEventTriggered(ctx, evt);
                Connection.this.fireUserEvent(evt);
            }
        };
    }

    public void attachConnector(Retryer consumer) {
        this.retryer = consumer;
        consumer.attach(this);
    }

    /**
     * Ignored after shutdown or while a connect is under way; otherwise the current transport is
     * closed before the reason is handed to the retryer.
     */
    public final void reconnect(String reason) {
        if (!isShutdown() && !this.isConnecting()) {
            Logger.log("Connection", "reconnect, reason: " + reason);
            this.transport.close();
            this.retryer.retry(reason);
        }
    }

    public String getGid() {
        return this.gid;
    }

    public void addListener(ConnListener listener) {
        this.listeners.add(listener);
    }

    public UInt16 getPacketType() {
        return this.defaultPacketType;
    }

    /**
     * Netty runs inbound handlers in the order they were added and outbound handlers in reverse,
     * so this order fixes the sequence on both paths. The state handler comes after every decode
     * step so it receives finished Packets.
     */
    public final void initPipeline(ChannelPipeline pipeline) {
        pipeline.addLast("inke-write-timeout", new WriteTimeoutHandler(5L, TimeUnit.SECONDS));
        pipeline.addLast("inke-Encoder", new PacketEncoder());
        this.addCryptoHandlers(pipeline);
        pipeline.addLast("inke-Decoder", new PacketDecoder(this.config.isVerifyPackets()));
        this.addDecodeHandlers(pipeline);
        pipeline.addLast("inke-watch-conn-state", newStateHandler());
        // The read-idle timeout is in seconds.
        pipeline.addLast("inke-read-timeout", new ReadTimeoutHandler(this.config.getReadIdleTimeout(), TimeUnit.SECONDS));
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    public void addCryptoHandlers(ChannelPipeline pipeline) {
        pipeline.addLast("reliable-support", new OutboundIdHandler(this.getMsgCache()));
        // Binds the current cipher's encrypt here, once per pipeline.
        pipeline.addLast("inke-encrypt", new EncryptHandler(this, cipher::encrypt));
    }

    /**
     * Builds a new Bootstrap for each attempt on the shared event loop, and does nothing if a
     * channel exists or a connect is in progress. The initializer builds the pipeline for each new
     * channel, and the strategy performs the actual connect.
     */
    public void connect(String reason) {
        if (this.isShutdown()) {
            Logger.warn("Connection", "has shutdown, should not connect");
            return;
        }
        if (!this.isConnected() && !this.isConnecting()) {
            Logger.info("Connection", "connect, reason: " + reason);
            Bootstrap b = new Bootstrap();
            b.group(this.eventLoop);
            b.option(ChannelOption.SO_KEEPALIVE, true);
            b.option(ChannelOption.TCP_NODELAY, true);
            // Connect timeout in milliseconds, taken from config.
            b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, this.config.getConnectTimeout());
            b.channel(NioSocketChannel.class);
            b.handler(new ChannelInitializer<SocketChannel>() {
                @Override
                public void initChannel(SocketChannel ch) {
                    ChannelPipeline pipeline = ch.pipeline();
                    Connection.this.initPipeline(pipeline);
                }
            });
            this.transport.connect(b, this);
        } else {
            Logger.warn("Connection", Connection.class.getSimpleName() + " channel Active or isConnecting, no need to build new connection");
        }
    }

    /**
     * Records the address and sets state 2, the highest value at which ConnManager.login still
     * proceeds; unlike most notifications, this one is not guarded by shutdown.
     */
    public void onConnected(Address address, long cost) {
        this.sessionInfo = address;
        this.setState(2);
        Preconditions.forEach(this.listeners, p -> p.onConnectSuccess(address, cost));
    }

    public void fireUserEvent(Object event) {
        if (this.isShutdown()) {
            return;
        }
        Preconditions.forEach(this.listeners, p -> this.runSafely(() -> p.onUserEvent(event)));
    }

    public void addDecodeHandlers(ChannelPipeline pipeline) {
        pipeline.addLast("inke-decode-body", new DecompressHandler(this));
        pipeline.addLast("inke-decrypt", new DecryptHandler(this, cipher::decrypt));
        pipeline.addLast("unique-msg", new InboundDedupHandler(this.getMsgCache()));
    }

    public void onServerSelected(Address address, long cost) {
        Preconditions.forEach(this.listeners, l -> l.onServerSelected(address, cost));
    }

    /**
     * Listeners hear about the failure first, then reconnect runs, which does nothing after
     * shutdown or while a connect is still in progress.
     */
    public void onConnectFailed(Throwable cause, long cost) {
        Preconditions.forEach(this.listeners, l -> {
            l.onConnectFailed(cause, cost);
        });
        this.reconnect("connect failed");
    }

    public void onChannelActive(ChannelHandlerContext ctx) {
        if (this.isShutdown()) {
            return;
        }
        Preconditions.forEach(this.listeners, l -> this.runSafely(l::onRetry));
    }

    /**
     * Listeners are called directly rather than through runSafely, so runSafely's routing into
     * this method cannot loop back into itself.
     */
    public void onExceptionCaught(Throwable cause) {
        if (this.isShutdown()) {
            return;
        }
        Preconditions.forEach(this.listeners, l -> {
            l.onExceptionCaught(cause);
        });
    }

    public void dispatchUserEvent(Object event) {
        this.fireUserEvent(event);
    }

    public void onMessage(Packet packet) {
        if (this.isShutdown()) {
            return;
        }
        Preconditions.forEach(this.listeners, l -> this.runSafely(() -> l.onMessage(packet)));
    }

    /**
     * An Exception from a listener is logged and reported through onExceptionCaught instead of
     * reaching the caller; Errors are not caught.
     */
    public final void runSafely(Runnable task) {
        try {
            task.run();
        } catch (Exception e) {
            Logger.log("Connection", "exception caught", e);
            this.onExceptionCaught(e);
        }

    }

    /**
     * Returns null and fails the callback with 1004 when there is no channel or it is not
     * writable; it does not wait for the channel to become writable. An exception thrown by
     * writeAndFlush itself gives onFail(-1) and a null return.
     */
    public Future<Void> writePacket(Packet packet, ConnResultCallback callback) {
        Channel channel = this.transport.getChannel();
        if (channel == null) {
            callback.onFail(1004, new InkeConnException("connect is not alive - activeChannel is null"), null);
            return null;
        } else if (!channel.isWritable()) {
            callback.onFail(1004, new InkeConnException("connection is not isWritable"), null);
            return null;
        } else {
            try {
                return channel.writeAndFlush(packet).addListener(future -> {
                    // A cancelled write gives no callback at all; otherwise success gives
                    // onSuccess(null) and failure gives onFail(-1, cause).
                    if (future.isCancelled()) {
                        return;
                    }
                    if (future.isSuccess()) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFail(-1, future.cause(), null);
                    }
                });
            } catch (Exception e) {
                Logger.log("Connection", "send fail exception:", e);
                callback.onFail(-1, e, null);
                return null;
            }
        }
    }

    /**
     * Receives the uid from ConnManager's login listener in the parameter named cost and passes it
     * on unchanged.
     */
    public void onLoginSuccess(long cost) {
        if (this.isShutdown()) {
            return;
        }
        Preconditions.forEach(this.listeners, p -> this.runSafely(() -> p.onLoginSuccess(cost)));
    }


}
