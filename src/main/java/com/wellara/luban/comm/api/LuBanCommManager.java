/*
 * Owns the ConnClient behind LuBanComm and adapts its results to ConnCallback. The constructor
 * creates four hubs up front; init builds the client, registers a tracker and those hubs as its
 * connection-state observers, and hands the client to the push observer. Until init, mConnClient
 * is null and every client-backed method checks for that. Methods without a callback log and
 * return null, false or nothing. Methods with a callback report an error code: 2002 for start, -1
 * for stop, 1004 for subscribe, syncHistoryMsg and unSubscribe. Client results are mapped to
 * CODE_SUCCESS with "成功" on success, or to the client's code with the throwable's message on
 * failure.
 */
package com.wellara.luban.comm.api;

import android.app.Application;

import com.wellara.luban.comm.adapter.track.TrackCa;
import com.wellara.luban.comm.api.center.ConnStateCenter;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.logger.IKLog;

import app.luban.refresh.IKLogDelegate;
import connection.client.ConnClient;
import connection.client.config.ConnConfig;
import app.conn.core.ConnResultCallback;
import net.renvatec.ConnListener;
import net.renvatec.address.Address;
import net.ralvatia.dispatch.MessageHub;
import net.ralvatia.dispatch.MessageListener;
import net.ralvatia.dispatch.SubscriptionHub;
import lib.conn.kit.sdk.core.conn.uid.Uid;
import net.melvirex.PushListener;
import net.melvirex.PushObserver;
import net.melvirex.PushObserverCallback;
import net.beldefen.SendRequest;
import connection.core.subscribe.Subscription;

import java.util.Map;

import org.json.JSONObject;

/**
 * Function:连接实现
 */
public class LuBanCommManager {

    public static final String TAG = "LuBanCommManager";
    /**
     * Receives messages filtered by type and subtype; it exists from construction, so filtered
     * listeners can be added before init.
     */
    public final SubscriptionHub mMsgObserver;
    /**
     * Receives push traffic; it gets the client and the ack listener only in init.
     */
    public final PushObserver mPushObserver;
    public final MessageHub mMsgCenter;
    /**
     * Fans connection state out to IConnStateListener instances added through
     * addConnStateListener.
     */
    public final ConnStateCenter mConnStateCenter;
    /**
     * Null until init builds it. getConnClient reads it with no synchronization.
     */
    public ConnClient mConnClient;

    /**
     * Only decides whether start and stop log an info line when no client exists.
     */
    public boolean isDebug = false;

    /**
     * The hubs are created here rather than in init, so add and remove calls work on them at any
     * time; only the client waits for init.
     */
    public LuBanCommManager() {
        mMsgObserver = new SubscriptionHub();
        mPushObserver = new PushObserver();
        mMsgCenter = new MessageHub();
        mConnStateCenter = new ConnStateCenter();
    }

    private ConnClient getConnClient() {
        return mConnClient;
    }

    /**
     * 添加连接状态监听
     */
    public void addConnStateListener(IConnStateListener listener) {
        mConnStateCenter.addConnStateListener(listener);
    }

    public void addFilterMsgObserver(String msgType, String subType, MessageListener msgListener) {
        mMsgObserver.subscribe(msgType, subType, msgListener);
    }

    public void addMsgObserver(MessageListener msgListener) {
        mMsgCenter.addListener(msgListener);
    }

    /**
     * 返回当前连接地址
     *
     * @return 连接地址
     */
    public Address getConnectedAddr() {
        // Null before init, or whatever the client reports as its current host.
        if (getConnClient() != null) {
            return getConnClient().getCurrentHost();
        }
        return null;
    }

    public SubscriptionHub getMsgObserver() {
        return mMsgObserver;
    }

    public PushObserver getPushObserver() {
        return mPushObserver;
    }

    /**
     * 获取当前连接返回的订阅信息
     *
     * @return 订阅信息
     */
    public Map<String, Subscription> getSubscribers() {
        // Null before init, with a warning; afterwards, the client's own subscription map.
        if (getConnClient() == null) {
            IKLog.w(TAG, "长连接还未初始化");
            return null;
        }
        return getConnClient().getSubscriptions();
    }

    /**
     * 获取用户信息
     *
     * @return 用户信息
     */
    public Uid getUid() {
        // Null before init. Otherwise the client's getClientConfig, which is typed as a Uid;
        // LuBanComm.stop reads its `uid` field for push unbinding.
        if (getConnClient() == null) {
            return null;
        }
        return getConnClient().getClientConfig();
    }

    /**
     * 初始化连接
     *
     * @param application 上下文
     */
    public void init(Application application) {
        // TrackCa serves both as a connection observer and, set further down, as the push ack
        // listener.
        final TrackCa ca = new TrackCa(application, this);
        final ConnClient.ClientBuilder builder = new ConnClient.ClientBuilder(application);
        // The supplier rebuilds the JSON from the AtomManager model each time the client invokes
        // it, so connection parameters follow model changes.
        builder.setParamsSupplier(() -> new JSONObject(AtomManager.getInstance().getModel().toMap()));
        builder.setLogPrinter(new IKLogDelegate());
        // Each observer added here is attached to the client at build time, so all five hubs see
        // state changes from the first connection onward.
        builder.addConnStateObserver(ca);
        builder.addConnStateObserver(mConnStateCenter);
        //设置消息监听
        builder.addConnStateObserver(mMsgObserver);
        //设置推送监听
        builder.addConnStateObserver(mPushObserver);
        //设置消息中心
        builder.addConnStateObserver(mMsgCenter);
        builder.setUseFramedCodec(true);
        mConnClient = builder.build();

        // Done after build because the push observer needs the client instance, which only exists
        // from this point on.
        mPushObserver.setConn(mConnClient);
        //设置推送回执统计
        setOnPushAckStatusChangedListener(ca);
    }

    public boolean isDebug() {
        return isDebug;
    }

    /**
     * 是否可用
     */
    public boolean isLogin() {
        // False before init; otherwise the client's logged-in state.
        if (getConnClient() == null) {
            return false;
        }
        return getConnClient().isLoggedIn();
    }

    public void logout() {
        if (getConnClient() == null) {
            return;
        }
        getConnClient().startSession();
    }

    /**
     * Applies a new ConnConfig to the live client; before init it only warns and drops the data.
     */
    public void refresh(ConnConfig data) {
        if (getConnClient() == null) {
            IKLog.w(TAG, "长连接还未初始化");
            return;
        }
        getConnClient().updateConfig(data);
    }

    public void refreshAtomInfo() {
        // Silently does nothing before init.
        if (getConnClient() != null) {
            getConnClient().refreshAtomInfo();
        }
    }

    /**
     * 注册连接监听
     */
    public void registerConnStateObserver(ConnListener listener) {
        // Observers added here go straight to the client, unlike the hubs wired in init. Before
        // init the call is dropped with a warning.
        if (getConnClient() == null) {
            IKLog.w(TAG, "长连接还未初始化");
            return;
        }
        getConnClient().registerConnStateObserver(listener);
    }

    public void registerPushMsgObserver(PushObserverCallback observer) {
        mPushObserver.addObserver(observer);
    }

    public void removeConnStateListener(IConnStateListener listener) {
        mConnStateCenter.removeConnStateListener(listener);
    }

    public void removeFilterMsgObserver(MessageListener msgListener) {
        mMsgObserver.unsubscribe(msgListener);
    }

    public void removeMsgObserver(MessageListener msgListener) {
        mMsgCenter.removeListener(msgListener);
    }

    /**
     * 发送数据
     *
     * @param request 数据
     */
    public void send(SendRequest request) {
        // Before init this only warns, and the request's callback is not invoked. LuBanComm.send
        // answers 1004 itself before reaching this point.
        if (getConnClient() == null) {
            IKLog.w(TAG, "长连接还未初始化");
            return;
        }
        getConnClient().sendMessage(request);
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * 设置推送ACK监听
     *
     * @param listener 监听
     */
    public void setOnPushAckStatusChangedListener(PushListener listener) {
        // Replaces the push observer's single ack listener; init sets it to the tracker.
        mPushObserver.setListener(listener);
    }

    /**
     * 连接关闭
     */
    public void shutdown() {
        // Before init this returns silently, so LuBanComm.stop can call it unconditionally.
        if (getConnClient() == null) {
            return;
        }
        getConnClient().close();
    }

    /**
     * Before init the callback receives 2002. Otherwise the failure message comes from
     * throwable.getMessage, so a throwable without a message yields a null errMsg.
     */
    public void start(Uid uid, ConnCallback callback) {
        if (getConnClient() == null) {
            if (isDebug()) {
                IKLog.i(TAG, "start :" + "长连接还未初始化");
            }
            callback.onResponse(2002, "长连接还未初始化", null);
            return;
        }
        //连接服务
        getConnClient().connect(uid, new ConnResultCallback() {
            @Override
            public void onFail(int ret, Throwable throwable, JSONObject resp) {
                callback.onResponse(ret, throwable.getMessage(), resp);
            }

            @Override
            public void onSuccess(JSONObject resp) {
                callback.onResponse(ConnCallback.CODE_SUCCESS, "成功", resp);
            }
        });
    }

    /**
     * 断开连接
     *
     * @param callback 回调
     */
    public void stop(final ConnCallback callback) {
        // Before init the callback receives -1, unlike shutdown, which returns silently.
        if (getConnClient() == null) {
            if (isDebug()) {
                IKLog.i(TAG, "stop :" + "长连接还未初始化");
            }
            callback.onResponse(-1, "长连接还未初始化", null);
            return;
        }
        getConnClient().disconnect(new ConnResultCallback() {
            @Override
            public void onFail(int ret, Throwable throwable, JSONObject resp) {
                callback.onResponse(ret, throwable.getMessage(), resp);
            }

            @Override
            public void onSuccess(JSONObject resp) {
                callback.onResponse(ConnCallback.CODE_SUCCESS, "成功", resp);
            }
        });
    }

    /**
     * 订阅
     */
    public boolean subscribe(String uid, ConnCallback callback) {
        // LuBanComm passes a topic as `uid`. Returns false with 1004 before init; otherwise the
        // client's boolean result is returned.
        if (getConnClient() == null) {
            callback.onResponse(1004, "长连接还未初始化", null);
            return false;
        }
        return getConnClient().subscribe(uid, new ConnResultCallback() {
            @Override
            public void onFail(int ret, Throwable throwable, JSONObject resp) {
                callback.onResponse(ret, throwable.getMessage(), resp);
            }

            @Override
            public void onSuccess(JSONObject resp) {
                callback.onResponse(ConnCallback.CODE_SUCCESS, "成功", resp);
            }
        });
    }

    /**
     * Same result mapping as subscribe, but nothing is returned, so only the callback reports the
     * outcome.
     */
    public void syncHistoryMsg(String uid, ConnCallback callback) {
        if (getConnClient() == null) {
            callback.onResponse(1004, "长连接还未初始化", null);
            return;
        }
        getConnClient().syncHistoryMsg(uid, new ConnResultCallback() {
            @Override
            public void onFail(int ret, Throwable throwable, JSONObject resp) {
                callback.onResponse(ret, throwable.getMessage(), resp);
            }

            @Override
            public void onSuccess(JSONObject resp) {
                callback.onResponse(ConnCallback.CODE_SUCCESS, "成功", resp);
            }
        });
    }

    /**
     * 取消订阅
     */
    public boolean unSubscribe(String uid, ConnCallback callback) {
        // Mirrors subscribe: 1004 and false before init, otherwise the client's result.
        if (getConnClient() == null) {
            callback.onResponse(1004, "长连接还未初始化", null);
            return false;
        }
        return getConnClient().unsubscribe(uid, new ConnResultCallback() {
            @Override
            public void onFail(int ret, Throwable throwable, JSONObject resp) {
                callback.onResponse(ret, throwable.getMessage(), resp);
            }

            @Override
            public void onSuccess(JSONObject resp) {
                callback.onResponse(ConnCallback.CODE_SUCCESS, "成功", resp);
            }
        });
    }

    public void unregisterConnStateObserver(ConnListener listener) {
        // Before init this only warns; observers registered through registerConnStateObserver are
        // removed here.
        if (getConnClient() == null) {
            IKLog.w(TAG, "长连接还未初始化");
            return;
        }
        getConnClient().unregisterConnStateObserver(listener);
    }

    public void unregisterPushMsgObserver(PushObserverCallback observer) {
        // Affects only callbacks added through registerPushMsgObserver, not the ack listener.
        mPushObserver.removeObserver(observer);
    }
}
