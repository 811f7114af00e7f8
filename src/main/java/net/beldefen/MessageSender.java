/*
 * Sends JSON requests through a connection manager and reports the outcome to the request's
 * callback. A request without a message id is written once, and only a failed write reaches the
 * caller. A request with an id gets the id written into its body by the SendHook and a one-off
 * reply listener on the connection. It may also get a timeout timer. The listener, timer and
 * returned handle share the timer's future through an AtomicReference, so whichever finishes first
 * can stop the others.
 */
package net.beldefen;

import android.text.TextUtils;
import android.util.Log;

import app.conn.core.ConnResultCallback;
import app.conn.core.ConnManager;
import app.conn.core.Connection;
import app.luban.core.NetworkConfig;
import app.luban.core.SdkHolder;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import net.renvatec.util.Logger;
import net.renvatec.util.Preconditions;

import io.netty.util.concurrent.Future;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import net.renvatec.ConnEvents;
import net.renvatec.ConnListener;
import net.renvatec.Packet;
import net.renvatec.address.Address;

import org.json.JSONObject;

public class MessageSender {
    public final ConnManager channel;
    public final SendHook hook;
    public final Connection listenerRegistry;
    /**
     * Supplies the scheduler that runs the timeout task for requests with a positive timeout.
     */
    public final NetworkConfig scheduler;

    public MessageSender(ConnManager channel) {
        this(channel, DefaultSendHook.INSTANCE);
    }

    public MessageSender(ConnManager channel, SendHook hook) {
        this.hook = hook;
        this.channel = channel;
        this.scheduler = SdkHolder.getConfig();
        // Reply listeners for id-carrying requests are added to and removed from this connection.
        this.listenerRegistry = channel.getConnection();
    }

    /**
     * 异步发送请求（callback）
     */
    public SendHandle send(final SendRequest request) {
        return sendInternal(request);
    }

    /**
     * 根据是否有消息ID选择发送方式
     */
    public final SendHandle sendInternal(final SendRequest request) {
        // TextUtils.isEmpty counts both null and "" as no id, and such a request is never matched
        // to a reply.
        if (TextUtils.isEmpty(request.msgId)) {
            Logger.warn("SendEx", "send msg without Id, but with callback. callback.onSuccess never will call");
            final Packet packet = buildMessage(request.channelId, request.body);
            // Only onFail reaches the caller here; a successful write is just logged, because no
            // reply is awaited.
            final Future future = channel.sendMessage(packet, new ConnResultCallback() {
                @Override
                public void onFail(int resCode, Throwable reason, JSONObject body) {
                    request.callback.onResponse(resCode, reason==null?"":reason.getMessage(), body);
                }

                @Override
                public void onSuccess(JSONObject body) {
                    Logger.warn("SendEx", "发送成功, msg: " + request.msgId);
                }
            });
            // The handle's task cancels a write that is still pending; future may be null, hence
            // the check.
            return SendHandle.of(() -> {
                if ((future != null) && !future.isDone()) {
                    future.cancel(true);
                }
            });
        } else {
            // The id must be in the body before buildMessage turns the body into packet text; an
            // id written afterwards would not be sent.
            hook.beforeSend(request, request.msgId);
            final Packet packet = buildMessage(request.channelId, request.body);
            // Holds the timeout task once it is scheduled, so the listener and the handle can
            // cancel it; it stays null when the timeout is 0 or less.
            final AtomicReference<ScheduledFuture> reference = new AtomicReference<>(null);

            ConnListener listener = new ConnListener() {
                @Override
                public void onMessage(Packet msg) {
                    Log.i("SendEx", "onChannelRead seq=" + msg.seq + ", text=" + msg.text);
                    // Packets without text cannot be this reply and leave the listener registered.
                    if (TextUtils.isEmpty(msg.text)) {
                        return;
                    }
                    Preconditions.parseJson(msg.text, (responseBody) -> {
                        // Every packet on the connection reaches this listener; only one whose seq
                        // equals the request packet's seq is taken as the reply.
                        if (hook.isSameChannel(packet, msg)) {
                            ScheduledFuture f = reference.get();
                            if (f != null && !f.isDone()) {
                                f.cancel(true);
                            }
                            // A reply without a rescode gets no callback but still ends the wait
                            // below.
                            if (msg.rescode != null) {
                                // Both branches pass the unsigned rescode and the parsed body;
                                // only the message text differs.
                                if (Preconditions.isSuccess(msg)) {
                                    // 成功回包
                                    request.callback.onResponse(msg.rescode.unsignedValue(), "成功", responseBody);
                                } else {
                                    // 失败回包
                                    request.callback.onResponse(msg.rescode.unsignedValue(), "失败", responseBody);
                                }
                            }
                            // The listener is removed after the first match, so a later packet
                            // with the same seq is ignored.
                            listenerRegistry.removeListener(this);   // 删掉这一次的注册
                        }
                    });
                }

                // The remaining connection events are forwarded to ConnEvents with this listener
                // as their source.
                @Override
                public void onStart() {
                    ConnEvents.notifyLogout(this);
                }

                @Override
                public void onServerSelected(Address address, long cost) {
                    ConnEvents.notifyServerSelected(this, address, cost);
                }

                @Override
                public void onRetry() {
                    ConnEvents.notifyChannelActive(this);
                }

                @Override
                public void onReconnect() {
                    ConnEvents.notifyChannelInactive(this);
                }

                @Override
                public void onChannelInActive() {
                    ConnEvents.notifyLogoutSuccess(this);
                }

                @Override
                public void onConnectFailed(Throwable throwable, long time) {
                    ConnEvents.notifyConnectFailed(this, throwable, time);
                }

                @Override
                public void onConnectSuccess(Address address, long time) {
                    ConnEvents.notifyConnectSuccess(this, address, time);
                }

                @Override
                public void onExceptionCaught(Throwable throwable) {
                    ConnEvents.notifyExceptionCaught(this, throwable);
                }

                @Override
                public void onLoginSuccess(long loginTime) {
                    ConnEvents.notifyLoginSuccess(this, loginTime);
                }

                @Override
                public void onLogoutSuccess() {
                    ConnEvents.notifyDisconnect(this);
                }

                @Override
                public void onUserEvent(Object o) {
                    ConnEvents.notifyUserEvent(this, o);
                }
            };
            listenerRegistry.addListener(listener);
            // Sent only now that the listener is there, so a quick reply is not missed.
            final Future future = channel.sendMessage(packet, new ConnResultCallback() {
                @Override
                public void onFail(int resCode, Throwable reason, JSONObject body) {
                    request.callback.onResponse(resCode, reason==null?"":reason.getMessage(), body);
                    // Nothing went out, so no reply will come for the listener.
                    listenerRegistry.removeListener(listener);
                }

                @Override
                public void onSuccess(JSONObject body) {
                    Logger.warn("SendEx", "发送成功, msg: " + request.msgId);
                }
            });
            // A null future means nothing was sent, so the listener goes again and no timeout is set
            // up.
            if (future == null) {
                listenerRegistry.removeListener(listener);
                return SendHandle.EMPTY;
            }


            // 添加超时处理
            if (request.timeout > 0) {
                ScheduledFuture sf = scheduler.getScheduler().schedule(() -> {
                    if (!future.isDone()) {
                        future.cancel(true);
                    }
                    // No reply came in time; a write that failed has been reported already.
                    if (future.isSuccess() || future.isCancelled()) {
                        request.callback.onResponse(1001, "发送超时", null);
                    }
                    listenerRegistry.removeListener(listener);
                }, (long) request.timeout, TimeUnit.SECONDS);
                reference.set(sf);
            }
            // The handle's task stops everything this request started: the pending write, the
            // reply listener and the timeout timer.
            return SendHandle.of(() -> {
                if (!future.isDone()) {
                    future.cancel(true);
                }
                listenerRegistry.removeListener(listener);
                ScheduledFuture f = reference.get();
                if (f != null && !f.isDone()) {
                    f.cancel(true);
                }
            });
        }
    }

    /**
     * The body text comes from the connection manager and is set on a new packet for the channel.
     * The seq used for reply matching is whatever newPacket gives the packet.
     */
    public final Packet buildMessage(UInt16 channelId, JSONObject body) {
        String bodyText = channel.buildBody(body);
        Packet packet = channel.newPacket(channelId);
        packet.text = bodyText;
        return packet;
    }
}
