/*
 * Drives one connection's session lifecycle. start puts login, heartbeat and validation handlers
 * and this manager onto the Connection as listeners, then opens it; each later channel activation
 * calls back onRetry, which runs login. An integer state on the Connection gates the steps: login
 * proceeds only while it is 2 or below and nothing is logged in. The login, handshake and logout
 * callbacks move the state between 0 and 7, and destroy sets 8. Outgoing data is framed by
 * newPacket and buildBody, which stamp the current user's uid and, when known, the gid, and then
 * goes out through Connection.writePacket. Connection events reach this class as a ConnListener
 * and are forwarded to ConnEvents.
 */
package app.conn.core;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.luban.core.NetworkConfig;
import app.luban.core.SdkHolder;
import connection.core.subscribe.Subscription;
import app.login.LoginHandler;
import app.login.LoginListener;
import app.net.session.heartbeat.HeartbeatHandler;
import net.ralvatia.validate.ValidateHandler;
import net.renvatec.ConnEvents;
import net.renvatec.ConnListener;
import net.renvatec.Packet;
import net.renvatec.address.Address;
import lib.conn.kit.sdk.core.conn.uid.Uid;
import net.renvatec.field.VarLength;
import net.renvatec.util.Logger;
import net.renvatec.util.Preconditions;
import app.conn.code.CommandIds;
import app.conn.code.ExtCommandIds;
import app.conn.code.Flags;
import app.conn.code.MessageTypes;

import io.netty.util.concurrent.Future;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnManager implements ConnListener {
    /**
     * Null until start or login stores one; start refuses to run while it is set, and clearSession
     * resets it so start can run again.
     */
    public Uid user = null;
    public final NetworkConfig settings;
    public LoginHandler loginFlow;
    /**
     * Read without the lock by connectionOf and the send methods; destroy sets it to null, and
     * start, login, logout and the send methods dereference it, so they need destroy not to have
     * run.
     */
    public volatile Connection connection;
    /**
     * Result callback from start, used for the first login only: onRetry consumes it and then
     * clears it.
     */
    public ConnResultCallback callback;

    /**
     * Config is read from SdkHolder here and the factory receives the caller's listeners; the
     * manager registers itself as a listener only later, in start.
     */
    public ConnManager(ConnFactory factory, List<ConnListener> listeners) {
        settings = SdkHolder.getConfig();
        this.connection = factory.create(listeners);
    }

    /**
     * Reads the volatile field directly, so the login callbacks below do not take the instance
     * lock that getConnection needs.
     */
    public static Connection connectionOf(ConnManager conn) {
        return conn.connection;
    }

    @Override
    public void onRetry() {
        if (this.callback != null){
            login(user,this.callback);
            this.callback = null;
        }else {
            login(user, ConnResultCallback.EMPTY);
        }
    }

    public synchronized Connection getConnection() {
        return connection;
    }

    public Uid getUser() {
        return this.user;
    }

    /**
     * Returns false before start has created loginFlow; afterwards it defers to the login
     * handler's own logged-in flag.
     */
    public boolean isStarted() {
        if (this.loginFlow == null) {
            return false;
        }
        return this.loginFlow.isLoggedIn();
    }

    /**
     * Runs on logout success: state goes back to 2 and the user is cleared so start may run again,
     * then Connection.onLogout sends onLogoutSuccess to the listeners unless the connection is
     * shut down.
     */
    public synchronized void clearSession() {
        this.getConnection().setState(2);
        this.setUser(null);
        this.getConnection().onLogout();
    }

    /**
     * Needs start to have run, since loginFlow is only created there.
     */
    public void resetState() {
        this.loginFlow.refreshAtomInfo();
    }

    /**
     * Sets state 8 and shuts the connection down, which calls onStart on the listeners, clears
     * them and stops the event loop; on a second call the field is already null, so nothing
     * happens.
     */
    public synchronized void destroy() {

        if (this.connection != null) {
            this.connection.setState(8);
            this.connection.shutdown();
        }
        this.connection = null;
    }

    public synchronized void start(Uid user, final ConnResultCallback callback, Map<String, Subscription> plugins) {
        // A user that is already set means start already ran; the caller gets code 2001 and
        // nothing else changes.
        if (this.user != null) {
            callback.onFail(2001, new InkeConnException("已开启或正在开启，不能重复开启"), null);
            return;
        }
        this.user = user;
        this.callback = callback;
        // Every supplied plugin gets the no-op callback; a null or empty map is skipped.
        if(plugins != null && plugins.size() > 0) {
            for(Map.Entry<String, Subscription> entry : plugins.entrySet()){
                Subscription plugin = entry.getValue();
                plugin.setCallback(ConnResultCallback.EMPTY);
            }
        }

        // The listener translates login handler progress into connection state: handshake success
        // steps through 4 to 5, login success sets 6 and notifies with the uid, and logout success
        // runs clearSession.
        loginFlow = new LoginHandler(this, new LoginListener() {
            @Override
            public void onLoginSuccess() {
                connectionOf(ConnManager.this).setState(6);
                // Here user is start's parameter, which shadows the field, so the uid reported is
                // the one passed to start even if setUser later changes the field.
                connectionOf(ConnManager.this).onLoginSuccess(user.uid);
            }

            @Override
            public void onHandshakeSuccess() {
                connectionOf(ConnManager.this).setState(4);
                connectionOf(ConnManager.this).setState(5);
            }

            @Override
            public void onLogoutSuccess() {
                ConnManager.this.clearSession();
            }


        });
        // The cipher must be set before connect, because pipeline setup binds cipher::encrypt and
        // cipher::decrypt when each channel is initialized. These listeners are appended after the
        // ones the factory and Connection's constructor registered.
        this.connection.setCipher(loginFlow);
        this.connection.addListener(loginFlow);
        this.connection.addListener(new HeartbeatHandler(this, this.settings));
        this.connection.addListener(new ValidateHandler(this, this.settings));
        this.connection.addListener(this);
        // The listeners, loginFlow among them, receive loginFlow as a user event before the
        // connect begins.
        this.connection.dispatchUserEvent(loginFlow);
        // Login is not called here; it runs from onRetry once the channel becomes active.
        this.connection.connect("process start");
    }

    /**
     * Proceeds only while the state is 2 or below and the login handler reports no login. For
     * example, after onConnected the state is 2, so login goes ahead and sets 3; a second call
     * during the handshake sees 3, 4 or 5 and fails with 2001. isStarted tolerates a missing
     * loginFlow, but beginHandshake needs start to have created it.
     */
    public synchronized void login(Uid user, final ConnResultCallback callback) {
        if (getConnection().getState() > 2 || isStarted()) {
            callback.onFail(2001, new InkeConnException("已开启或正在开启，不能重复开启"), null);
            return;
        }
        Logger.log("ConnManager", "start, login: ");
        this.connection.setState(3);
        this.setUser(user);
        this.loginFlow.beginHandshake(callback);
    }

    public synchronized void logout(ConnResultCallback callback) {
        Logger.log("ConnManager", "start, logout: ");
        final ConnResultCallback logoutCallback = callback;
        // State 7 marks a logout in progress and returns to 0 only on success. On failure it stays
        // 7, so login keeps rejecting with 2001 until something else lowers the state.
        this.connection.setState(7);
        this.loginFlow.logout(new ConnResultCallback() {
            @Override
            public void onFail(int errorCode, Throwable e, JSONObject jsBody) {
                logoutCallback.onFail(errorCode, e, jsBody);
            }

            @Override
            public void onSuccess(final JSONObject jsBody) {
                connectionOf(ConnManager.this).setState(0);
                logoutCallback.onSuccess(jsBody);
            }
        });

    }

    /**
     * The body is the uid-wrapped JSON from buildBody, and the header fields come from newPacket.
     * Returns null when writePacket refuses the send, after the callback has already been told.
     */
    public Future<Void> sendPacket(UInt16 commandId, JSONObject data, ConnResultCallback callback) {
        String json = this.buildBody(data);
        Packet packet = this.newPacket(commandId);
        packet.text = json;
        return this.connection.writePacket(packet, callback);
    }

    /**
     * Sends a caller-built packet unchanged, with the same null-return and callback rules as
     * sendPacket.
     */
    public Future<Void> sendMessage(Packet packet, ConnResultCallback callback) {
        return this.connection.writePacket(packet, callback);
    }

    /**
     * Wraps the payload as uid plus bus_buf. gid and clientId are written into the caller's own
     * object, and only when that object is non-null and a gid is known, so after a disconnect
     * clears gid they are left out. Example: gid g1 and uid 42 give
     * {"uid":42,"bus_buf":{...,"gid":"g1","clientId":...}}. A null object leaves bus_buf out,
     * because org.json's put removes the key for a null value. Needs user to be set.
     */
    public String buildBody(JSONObject object) {
        try {
            if (object != null && !TextUtils.isEmpty(this.connection.getGid())) {
                object.put("gid", this.connection.getGid());
                object.put("clientId", Preconditions.clientIdOf(this.user.uid));
            }
            JSONObject js = new JSONObject();
            js.put("uid", this.user.uid);
            js.put("bus_buf", object);
            return js.toString();
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }
    }

    /**
     * Same wrapper for array payloads, but without gid or clientId.
     */
    public String buildBody(JSONArray array) {
        JSONObject body;
        try {
            body = new JSONObject();
            body.put("uid", this.user.uid);
            body.put("bus_buf", array);
            return body.toString();
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }
    }

    public void setUser(Uid user) {
        this.user = user;
    }

    /**
     * Fills only header fields; callers set text or body afterwards. The packet's own uid field is
     * set to 0 and the real uid travels in the JSON header as long-uid. The version comes from the
     * connection's default packet type, and each call takes a fresh seq from
     * Preconditions.nextSeq.
     */
    public Packet newPacket(UInt16 commandId) {
        Packet packet = new Packet();
        packet.version = this.connection.getPacketType();
        packet.basic = MessageTypes.NORMAL;
        packet.cmd = commandId;
        packet.session = this.settings.getCloudConfig();
        packet.seq = Preconditions.nextSeq();
        packet.uid = VarLength.of(0L);
        packet.rescode = ExtCommandIds.RESERVED_0;
        packet.body = Packet.EMPTY_BYTES;
        packet.mark = Flags.HIGH_FLAG;

        JSONObject headerJson = new JSONObject();
        try {
            // With no user, the header stays an empty JSON object; the Throwable exists only so
            // the log carries the caller's stack trace.
            if (this.user != null) {
                headerJson.put("long-uid", this.user.uid);
            } else {
                Logger.log("ConnManager", "uid 不能为null", new Throwable("uid 不能为null"));
            }

        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }
        packet.headerInJson = headerJson.toString();
        return packet;
    }

    public void sendWithLiveId(String liveId, ConnResultCallback callback) {
        // Re-parses the header that newPacket just produced in order to add liveid. Any failure is
        // only logged, and the packet is still sent without liveid. The Future is dropped, so the
        // callback is the only result.
        Packet packet = this.newPacket(CommandIds.SYNC_HISTORY);
        try {
            String headerJson = packet.headerInJson;
            JSONObject headJsonObj = TextUtils.isEmpty(headerJson) ? new JSONObject() : new JSONObject(headerJson);
            headJsonObj.put("liveid", liveId);
            packet.headerInJson = headJsonObj.toString();
        } catch (Exception e) {
            Logger.log("ConnManager", "添加liveid发生异常", e);
        }

        this.connection.writePacket(packet, callback);
    }

    /**
     * Not written to the socket: it goes to the listeners' onUserEvent, including this manager's
     * own, and is dropped after shutdown.
     */
    public void sendRaw(Object object) {
        this.connection.dispatchUserEvent(object);
    }

    @Override
    public void onStart() {
        ConnEvents.notifyLogout(this);
    }

    @Override
    public void onMessage(Packet packet) {
        ConnEvents.notifyMessageReceived(this, packet);
    }

    @Override
    public void onServerSelected(Address local, long cost) {
        ConnEvents.notifyServerSelected(this, local, cost);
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
    public void onConnectFailed(Throwable e, long cost) {
        ConnEvents.notifyConnectFailed(this, e, cost);
    }

    @Override
    public void onConnectSuccess(Address address, long cost) {
        ConnEvents.notifyConnectSuccess(this, address, cost);
    }

    @Override
    public void onExceptionCaught(Throwable e) {
        ConnEvents.notifyExceptionCaught(this, e);
    }

    @Override
    public void onLoginSuccess(long serverAccess) {
        ConnEvents.notifyLoginSuccess(this, serverAccess);
    }

    @Override
    public void onLogoutSuccess() {
        ConnEvents.notifyDisconnect(this);
    }

    @Override
    public void onUserEvent(Object object) {
        ConnEvents.notifyUserEvent(this, object);
    }


}
