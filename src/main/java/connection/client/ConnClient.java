/*
 * Wraps a lazily created ConnManager behind one entry point for connecting, logging out, sending
 * and subscribing. The constructor must run first: it builds a NetworkConfig from the builder, the
 * stored timeouts and the stored session id, and puts it into SdkHolder, where
 * getConnectionManager reads it. connect hands the subscriptions map to the manager. The send and
 * subscribe paths check the connection state before forwarding and report refusals through
 * callback codes. updateConfig writes server settings into the preference stores, and
 * resetSession, close and disconnect drop the per-session sender and subscriptions.
 */
package connection.client;

import android.content.Context;
import android.text.TextUtils;

import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.uint.UInt16;

import connection.client.config.ConnConfig;
import connection.client.config.ConnTimeouts;
import connection.client.config.HandlerChainFactory;
import connection.client.config.HostManager;
import connection.client.config.SessionManager;
import app.luban.core.NetworkConfig;
import app.luban.core.SdkHolder;
import app.conn.core.ConnResultCallback;
import app.conn.core.ConnFactory;
import app.conn.core.ConnManager;
import app.conn.core.Connection;
import net.beldefen.MessageSender;
import net.beldefen.SendRequest;
import net.renvatec.ConnListener;
import net.renvatec.Packet;
import net.renvatec.address.Address;
import connection.core.protocol.crypto.RsaKeyManager;
import net.renvatec.util.Logger;
import connection.core.subscribe.Subscription;
import connection.core.subscribe.backup.BackupUriConfig;
import lib.conn.kit.sdk.core.conn.uid.Uid;
import net.renvatec.field.VarLength;
import net.renvatec.util.LogPrinter;

import androidx.core.util.Supplier;

import io.netty.util.concurrent.Future;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 连接客户端门面
 */
public class ConnClient {
    private static final String TAG = "ConnClient";

    public Context context;

    /**
     * Created by getConnectionManager on first use and set back to null by close(), so the next
     * use builds a new manager from the SdkHolder config.
     */
    public ConnManager connection;
    /**
     * Counter for the round-robin address picker set up in the constructor; the shown code only
     * ever increments it.
     */
    public AtomicInteger hostIndex = new AtomicInteger(0);
    /**
     * Created on the first sendMessage that passes its checks and dropped by resetSession, so one
     * sender is reused until the session is reset.
     */
    public MessageSender sender;

    /**
     * Keyed by openId: subscribe adds entries, unsubscribe removes them, resetSession clears the
     * map, and connect passes it to ConnManager.start.
     */
    public final Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();
    /**
     * Holds the link session id wrapped by VarLength.of. The constructor sets it from the stored
     * id, and updateConfig replaces it and copies it into the SdkHolder config.
     */
    public VarLength hostStrategy = null;

    /**
     * Returns what ConnManager.buildBody produces for the array; no connection state is checked
     * here.
     */
    public String sendArray(JSONArray jsonArray) {
        return getConnectionManager().buildBody(jsonArray);
    }

    /**
     * Depends on SdkHolder already holding the NetworkConfig set by the constructor, because the
     * manager is built from its net state and listeners.
     */
    public ConnManager getConnectionManager() {
        if (connection == null) {
            connection = new ConnManager(SdkHolder.getConfig().getNetState(), SdkHolder.getConfig().getListeners());
        }
        return connection;
    }

    public Connection getConnection() {
        return getConnectionManager().getConnection();
    }

    public Map<String, Subscription> getSubscriptions() {
        return subscriptions;
    }

    public Uid getClientConfig() {
        return getConnectionManager().getUser();
    }

    /**
     * Calling this creates the manager if it does not exist yet, since getConnection goes through
     * getConnectionManager.
     */
    public boolean isLoggedIn() {
        return getConnection() != null && getConnectionManager().isStarted();
    }

    public void startSession() {
        getConnectionManager().clearSession();
    }

    /**
     * If no connection exists yet, the observer is not kept anywhere; only an error is logged.
     */
    public void registerConnStateObserver(ConnListener observer) {
        if (getConnection() == null) {
            Logger.error(TAG, "registerConnStateObserver getConnection() is null");
            return;
        }
        getConnection().addListener(observer);
    }

    public void unregisterConnStateObserver(ConnListener observer) {
        if (getConnection() == null) {
           return;
        }
        getConnection().removeListener(observer);
    }

    /**
     * There are two gates. A state below 2 logs "not connected", and a state below 6 or a manager
     * that is not started logs "not logged in". resetState runs only past both, so state 4, for
     * example, stops at the second gate.
     */
    public void refreshAtomInfo() {
        if (getConnection().getState() < 2) {
            Logger.error(TAG, "refreshAtomInfo 连接未建立", new InkeConnException("连接未建立"));
            return;
        }

        if (getConnection().getState() < 6
                || !getConnectionManager().isStarted()) {
            Logger.error(TAG, "refreshAtomInfo 发送消息失败-未登录", new InkeConnException("发送消息失败-未登录"));
            return;
        }
        getConnectionManager().resetState();
    }

    /**
     * Clears only client-side session state; the connection is left to close or disconnect.
     */
    public final void resetSession() {
        sender = null;
        subscriptions.clear();
    }

    /**
     * A null callback is replaced by ConnResultCallback.EMPTY, so later code can call it without a
     * null check. A second call while logged in fails with 2001.
     */
    public void connect(Uid user, final ConnResultCallback callback) {
        final ConnResultCallback callback2 = callback == null ? ConnResultCallback.EMPTY : callback;
        if (isLoggedIn()) {
            callback2.onFail(2001, new InkeConnException("已开启或正在开启，不能重复开启"), null);
            return;
        }
        getConnectionManager().start(user, callback2, getSubscriptions());
    }

    /**
     * The session is reset, then the manager destroyed, then the field nulled, so a later call
     * starts with a new manager.
     */
    public void close() {
        resetSession();
        getConnectionManager().destroy();
        connection = null;
    }

    /**
     * Unlike close, this keeps the manager, so connect can be called on it again; the session
     * state is reset after logout is requested.
     */
    public void disconnect(ConnResultCallback callback) {
        final ConnResultCallback callback2 = callback == null ? ConnResultCallback.EMPTY : callback;
        getConnectionManager().logout(callback2);
        resetSession();
    }

    /**
     * HostManager ignores an empty host list, ConnTimeouts ignores nonpositive or out-of-range
     * values, and SessionManager ignores a zero session. In this class the timeouts are read only
     * by the constructor.
     */
    public void updateConfig(ConnConfig response) {
        if (response == null) {
            return;
        }
        HostManager.saveHosts(response.hosts);
        hostStrategy = VarLength.of(response.linkSession);
        SdkHolder.getConfig().cloudConfig = hostStrategy;
        BackupUriConfig.update(response.singleBackupUris);
        ConnTimeouts.applyConfig(response.heartbeatInterval,
                response.connectTimeout,
                response.handshakeTimeout,
                response.loginTimeout,
                response.subscribeTimeout,
                response.backupConnectTimeout,
                response.backupReadTimeout);
        SessionManager.saveSessionId(response.linkSession);
    }

    /**
     * Checks run in order: no connection gives 1004, a state below 6 or a manager not started
     * gives 1004, and a null body gives 1003. Each failure goes to request.callback.onResponse and
     * nothing is sent.
     */
    public void sendMessage(SendRequest request) {
        if (getConnection() == null) {
            request.callback.onResponse(1004, "connect is not alive", null);
            return;
        }
        if (getConnection().getState() < 6 || !getConnectionManager().isStarted()) {
            request.callback.onResponse(1004, "发送消息失败-未登录", null);
            return;
        }
        if (request.body == null) {
            request.callback.onResponse(1003, "发送数据为空", null);
            return;
        }

        if (sender == null) {
            sender = new MessageSender(getConnectionManager());
        }

        sender.send(request);
    }

    /**
     * Only creates a packet for the command through ConnManager.newPacket; sendAsync is what
     * writes it.
     */
    public Packet sendPacket(UInt16 cmd) {
        return getConnectionManager().newPacket(cmd);
    }

    /**
     * Writes directly to the current connection with no state check and returns the Netty future
     * of the write.
     */
    public Future<Void> sendAsync(Packet packet, ConnResultCallback callback) {
        return getConnection().writePacket(packet, callback);

    }

    /**
     * 异步订阅
     */
    public boolean subscribe(String openId, ConnResultCallback callback2) {
        final ConnResultCallback callback = callback2 == null ? ConnResultCallback.EMPTY : callback2;
        // Checks run in order: not logged in (1004), then an empty openId (3001), then an openId
        // already in the map (3001). Each calls onFail and returns false.
        if ((getConnection().getState() < 6) || !getConnectionManager().isStarted()) {
            callback.onFail(1004, new InkeConnException("发送消息失败-未登录"), null);
            return false;
        }

        if (TextUtils.isEmpty(openId)) {
            callback.onFail(3001, new InkeConnException("订阅id为空"), null);
            return false;
        }

        Subscription subscription = subscriptions.get(openId);
        if (subscription != null) {
            Logger.info(TAG, "订阅ID已注册:" + openId);
            callback.onFail(3001, new InkeConnException("订阅ID已注册:" + openId), null);
            return false;
        }

        // The subscription is stored right after subscribe is called, so any later call for the
        // same openId is refused by the check above.
        subscription = new Subscription(getConnectionManager(), openId);
        subscription.subscribe(callback);
        subscriptions.put(openId, subscription);

        return true;
    }

    /**
     * 同步历史消息
     */
    public void syncHistoryMsg(String openId, final ConnResultCallback callback) {
        // Checks isConnected rather than the state and started gate used by subscribe. It then
        // wraps the callback so both outcomes are logged before being passed on unchanged.
        final Connection connection = getConnectionManager().getConnection();
        if (connection == null || !connection.isConnected()) {
            callback.onFail(1004, new InkeConnException("连接不可用"), null);
            return;
        }
        getConnectionManager().sendWithLiveId(openId, new ConnResultCallback() {
            @Override
            public void onSuccess(JSONObject resp) {
                Logger.info(TAG, "syncHistoryMsg send success:" + resp);
                callback.onSuccess(resp);
            }

            @Override
            public void onFail(int code, Throwable t, JSONObject resp) {
                Logger.error(TAG, "syncHistoryMsg send failed:" + resp, t);
                callback.onFail(code, t, resp);
            }
        });
    }

    /**
     * 异步取消订阅
     */
    public boolean unsubscribe(String openId, ConnResultCallback callback) {
        if (callback == null) {
            callback = ConnResultCallback.EMPTY;
        }
        // Same login gate as subscribe; an empty openId fails with 3003 and an openId not in the
        // map fails with 3001.
        if ((getConnection().getState() < 6) || !getConnectionManager().isStarted()) {
            callback.onFail(1004, new InkeConnException("发送消息失败-未登录"), null);
            return false;
        }

        if (TextUtils.isEmpty(openId)) {
            callback.onFail(3003, new InkeConnException("反订阅id为空"), null);
            return false;
        }

        // The entry is removed before unsubscribe is called, so it is gone from the map whatever
        // the request's outcome.
        Subscription subscription = subscriptions.remove(openId);
        if (subscription == null) {
            Logger.info(TAG, "订阅ID还没有注册:" + openId);
            callback.onFail(3001, new InkeConnException("订阅ID还没有注册:" + openId), null);
            return false;
        }

        subscription.unsubscribe(callback);
        return true;
    }

    /**
     * 获取当前登录的地址
     */
    public Address getCurrentHost() {
        return getConnection().getLoginInfo();
    }

    /**
     * setContext must come first. ConnTimeouts, HostManager and SessionManager read
     * SdkHolder.getContext() in their static initializers, which run when lines below first touch
     * them.
     */
    public ConnClient(ClientBuilder builder) {
        this.context = ClientBuilder.getContext(builder);
        SdkHolder.getInstance().setContext(context);
        final NetworkConfig nc = new NetworkConfig();
        nc.netState = ClientBuilder.getStrategyFactory(builder);
        nc.listeners = ClientBuilder.getConnStateObservers(builder);
        nc.rsaManager = new RsaKeyManager(context);
        // Stored timeout values are multiplied by 1000, so the default 10 becomes 10000.
        // heartbeatInterval is passed unmultiplied, and readTimeout comes from the subscribe
        // setting.
        nc.connectTimeout = ConnTimeouts.connectSetting.getValue() * 1000;
        nc.heartbeatInterval = ConnTimeouts.heartbeatSetting.getValue();
        nc.handshakeTimeout = ConnTimeouts.handshakeSetting.getValue() * 1000;
        nc.loginTimeout = ConnTimeouts.loginSetting.getValue() * 1000;
        nc.readTimeout = ConnTimeouts.subscribeSetting.getValue() * 1000;
        // A fixed value, not taken from ConnTimeouts or the server config.
        nc.readIdleTimeout = 120;
        // 轮流选取已保存的地址
        nc.ipProvider = () -> {
            List<Address> hosts = HostManager.loadHosts();
            if (hosts == null || hosts.size() < 1) {
                return null;
            }
            // incrementAndGet runs before the modulo, so the first pick is index 1; with 3 hosts
            // the picks go 1, 2, 0, 1. Hosts are reloaded on each call, so a list changed by
            // updateConfig is used from the next pick.
            return hosts.get(hostIndex.incrementAndGet() % hosts.size());
        };
        nc.atomProvider = ClientBuilder.getParamsSupplier(builder);
        nc.logPrinter = ClientBuilder.getLogPrinter(builder);
        nc.verifyPackets = ClientBuilder.isVerifyPackets(builder);
        // The session id is 0 until the server has sent one, because SessionManager stores only
        // nonzero values.
        hostStrategy = VarLength.of(SessionManager.loadSessionId());
        nc.cloudConfig = hostStrategy;
        // Only after this can getConnectionManager build a manager from the config.
        SdkHolder.getInstance().setConfig(nc);
    }

    /**
     * Collects the settings for ConnClient. build() fills in missing defaults, and the ConnClient
     * constructor reads the fields through the static getters.
     */
    public static class ClientBuilder {
        public Context context;
        public ConnFactory strategyFactory;
        public List<ConnListener> connStateObservers = null;
        /**
         * The default throws when get() is called, so a real supplier has to be set with
         * setParamsSupplier before the connection asks for parameters.
         */
        public Supplier<JSONObject> paramsSupplier = new Supplier<JSONObject>() {
            @Override
            public JSONObject get() {
                throw new IllegalStateException("配置原子参数~，需要自行实现");
            }
        };
        public LogPrinter logPrinter;
        public boolean verifyPackets = false;

        public static Context getContext(ClientBuilder builder) {
            return builder.context;
        }

        public static ConnFactory getStrategyFactory(ClientBuilder builder) {
            return builder.strategyFactory;
        }

        /**
         * Returns a raw List, which is null if no observer was added.
         */
        public static List getConnStateObservers(ClientBuilder builder) {
            return builder.connStateObservers;
        }

        public static Supplier getParamsSupplier(ClientBuilder builder) {
            return builder.paramsSupplier;
        }

        public static LogPrinter getLogPrinter(ClientBuilder builder) {
            return builder.logPrinter;
        }

        public static boolean isVerifyPackets(ClientBuilder builder) {
            return builder.verifyPackets;
        }

        /**
         * Read only by build() when it creates the default HandlerChainFactory; it has no effect
         * once a strategyFactory is set.
         */
        public boolean useFramedCodec = false;

        public ClientBuilder(Context context) {
            this.context = context;
        }

        /**
         * The list is created on the first add as a CopyOnWriteArrayList; until then
         * connStateObservers stays null.
         */
        public ClientBuilder addConnStateObserver(ConnListener observer) {
            if (connStateObservers == null) {
                connStateObservers = new CopyOnWriteArrayList<>();
            }
            connStateObservers.add(observer);
            return this;
        }

        public ClientBuilder setLogPrinter(LogPrinter logPrinter) {
            this.logPrinter = logPrinter;
            return this;
        }

        public ClientBuilder setParamsSupplier(Supplier<JSONObject> paramsSupplier) {
            this.paramsSupplier = paramsSupplier;
            return this;
        }

        public ClientBuilder setUseFramedCodec(boolean useFramedCodec) {
            this.useFramedCodec = useFramedCodec;
            return this;
        }

        /**
         * Fills in the defaults: a LogPrinter.Default, and a HandlerChainFactory that reads
         * useFramedCodec at this point. The setter must therefore be called before build().
         */
        public ConnClient build() {
            if (logPrinter == null) {
                logPrinter = new LogPrinter.Default();
            }
            if (strategyFactory == null) {
                strategyFactory = new HandlerChainFactory(useFramedCodec);
            }
            return new ConnClient(this);
        }

    }
}
