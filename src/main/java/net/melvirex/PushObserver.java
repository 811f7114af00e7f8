/*
 * Connection listener that turns push packets into JSON notifications for registered
 * PushObserverCallback observers. An ordinary push body goes to observers at once. An urgent body
 * marked needack is held in pendingAcks under its taskid, and an ack naming that taskid is sent to
 * the server. The held body is delivered only when the server's ack reply names the taskid; a
 * failed ack send or a reconnect discards held bodies. The optional PushListener is told about
 * each of these steps.
 */
package net.melvirex;

import android.text.TextUtils;

import app.conn.code.CommandIds;
import app.conn.code.MessageTypes;
import app.conn.core.ConnResultCallback;
import connection.client.ConnClient;

import net.renvatec.util.Logger;
import net.renvatec.util.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.renvatec.ConnEvents;
import net.renvatec.ConnListener;
import net.renvatec.Packet;
import net.renvatec.address.Address;
import net.renvatec.field.MarkField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushObserver implements ConnListener {
    /**
     * Bodies waiting for the server's ack reply, keyed by taskid; a repeated taskid replaces the
     * earlier body.
     */
    public final Map<String, JSONObject> pendingAcks = new ConcurrentHashMap<>();
    public final PushObservable observable = new PushObservable();
    public volatile PushListener listener;
    public ConnClient conn;

    public void setConn(ConnClient conn) {
        this.conn = conn;
    }

    @Override
    public void onReconnect() {
        // A reconnect drops every held body, so later replies deliver nothing for those task ids.
        this.pendingAcks.clear();
    }

    public void setListener(PushListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMessage(Packet packet) {
        if (CommandIds.PUSH.equals(packet.cmd)) {
            Logger.debug("PushConnStateObserver", "收到推送消息~");
            MarkField basic = packet.basic;
            // Any basic mark other than URGENT, null included, sends the body straight to
            // observers.
            if (!MessageTypes.URGENT.equals(basic)) {
                Preconditions.parseJson(packet.text, (body) -> this.notifyObservers(body));
            } else {
                // 到这里只能是推送包，又加急
                List<String> needAck = new ArrayList<>();
                Preconditions.parseJson(packet.text, (body) -> {
                    // A body without needack is delivered at once; one with needack but no taskid
                    // is neither delivered nor acknowledged.
                    if (!body.optBoolean("needack", false)) {
                        this.notifyObservers(body);
                    } else {
                        String taskId = body.optString("taskid");
                        if (!TextUtils.isEmpty(taskId)) {
                            needAck.add(taskId);
                            this.pendingAcks.put(taskId, body);
                        }
                    }

                });
                if (!needAck.isEmpty()) {
                    Logger.debug("PushConnStateObserver", "needAckList = " + needAck.toString());
                    // Without a connection no ack is sent, yet the bodies stay in pendingAcks
                    // until a reply or a reconnect.
                    if (this.conn == null) {
                        Logger.debug("PushConnStateObserver", "onChannelRead conn is null");
                        return;
                    }

                    if (this.listener != null) {
                        this.listener.onPushArrive(this.conn.getClientConfig().uid, needAck);
                    }

                    // For task ids t1 and t2, the array is [{"taskid":"t1"},{"taskid":"t2"}]
                    // before the connection turns it into text.
                    String ackBody = this.buildAckBody(needAck);
                    Packet outPacket = this.conn.sendPacket(CommandIds.PUSH_ACK);
                    // The ack is sent as urgent and reuses the incoming packet's JSON header.
                    outPacket.basic = MessageTypes.URGENT;
                    outPacket.headerInJson = packet.headerInJson;
                    outPacket.body = Preconditions.toBytes(ackBody);
                    this.conn.sendAsync(outPacket, new ConnResultCallback() {
                        @Override
                        public void onSuccess(JSONObject body) {
                            Logger.info("PushConnStateObserver", "推送ACK消息发送完成");
                            if (PushObserver.this.listener != null) {
                                // Result code 0 marks a sent ack; the bodies stay held until the
                                // ack reply arrives.
                                PushObserver.this.listener.onSendSynResult(PushObserver.this.conn.getClientConfig().uid, needAck, 0, null);
                            }

                        }

                        @Override
                        public void onFail(int code, Throwable cause, JSONObject body) {
                            Logger.debug("PushConnStateObserver", "推送ACK消息发送失败，code: " + code, cause);
                            // Dropping the held bodies means a later ack reply for these ids
                            // delivers nothing; result code 1 marks the failure.
                            for (String taskId : needAck) {
                                PushObserver.this.pendingAcks.remove(taskId);
                            }
                            if (PushObserver.this.listener != null) {
                                PushObserver.this.listener.onSendSynResult(PushObserver.this.conn.getClientConfig().uid, needAck, 1, cause);
                            }

                        }
                    });
                }
            }
        } else if (CommandIds.PUSH_ACK_REPLY.equals(packet.cmd)) {
            // 该消息为push-ack响应消息
            final List<String> taskList = new ArrayList<>();
            Preconditions.parseJson(packet.text, (body) -> {
                String taskId = body.optString("taskid");
                if (!TextUtils.isEmpty(taskId)) {
                    taskList.add(taskId);
                    // remove both returns the body and clears the entry, so a duplicated reply
                    // delivers each held body at most once.
                    if (this.pendingAcks.containsKey(taskId)) {
                        this.notifyObservers(this.pendingAcks.remove(taskId));
                    }
                }

            });
            Logger.debug("PushConnStateObserver", "收到推送ACK响应，taskList = " + taskList.toString());
            // Every taskid in the reply is reported, including ones that were no longer pending.
            if (this.listener != null) {
                this.listener.onRevAckResult(this.conn.getClientConfig().uid, taskList);
            }
        }

    }

    public void removeObserver(PushObserverCallback observedCallback) {
        this.observable.deleteObserver(observedCallback);
    }

    public final String buildAckBody(Iterable<String> taskList) {
        JSONArray arr = new JSONArray();
        for (String taskId : taskList) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("taskid", taskId);
                arr.put(obj);
            } catch (JSONException unexpected) {
                throw new RuntimeException("impossible", unexpected);
            }
        }

        // The connection turns the array into the ack text, so conn must be set before this is
        // called.
        return this.conn.sendArray(arr);
    }

    public void addObserver(PushObserverCallback fetchTaskCallback) {
        this.observable.addObserver(fetchTaskCallback);
    }

    public final void notifyObservers(JSONObject json) {
        // Observable.notifyObservers does nothing unless the changed flag is set, and clears the
        // flag afterwards, so each call sets it first.
        this.observable.setChanged();
        this.observable.notifyObservers(json);
    }

    /**
     * This and the following connection events are forwarded to ConnEvents with this observer as
     * source; onReconnect instead clears pendingAcks.
     */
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
}
