/*
 * Process-wide entry point for the long connection and push. The single INSTANCE owns one
 * LuBanCommManager and forwards listener, send, subscribe and lifecycle calls to it, while push
 * listener calls go to PushFacade. init must run first: it records the Application, builds the
 * manager's client, points RefreshExecutor at the configured refresh URL and sets up PushFacade.
 * Most connection methods check `application` and only warn and return when init has not run. A
 * null ConnCallback is replaced by ConnCallback.empty.
 */
package com.wellara.luban.comm.api;

import android.app.Application;
import android.app.NotificationManager;

import com.wellara.luban.comm.conn.core.InkeConnException;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.logger.IKLog;

import app.luban.refresh.RefreshExecutor;
import net.ralvatia.dispatch.MessageListener;
import lib.conn.kit.sdk.core.conn.uid.Uid;
import net.beldefen.SendRequest;
import push.PushFacade;
import push.PushListener;
import app.push.loader.PushLoader;
import app.serviceinfo.ServiceInfoManager;

import java.util.List;
import java.util.Map;

/**
 * Function:长连接管理
 */
public class LuBanComm {

    /**
     * Eagerly created singleton; getInstance returns this same object.
     */
    public static final LuBanComm INSTANCE = new LuBanComm();

    public static final String TAG = "LuBanComm";

    /**
     * 连接配置地址
     */
    public static final String CONN_CONFIG_URL_KEY = "CONNECT_CONFIG_REFRESH";

    /**
     * 消息推送注册地址
     */
    public static final String PUSH_REGISTER_URL_KEY = "PUSH_REGISTER_URL";

    /**
     * 消息设备注册地址
     */
    public static final String PUSH_REGISTER_DEVICE_URL_KEY = "PUSH_DEVICE_REGISTER_URL";
    /**
     * Created together with the singleton, so listeners can be added to it before init runs.
     */
    public final LuBanCommManager mConnPushManager = new LuBanCommManager();
    /**
     * Null until init. A non-null value marks the facade as initialized, and the guards in init,
     * refreshConfigUrl, send, start, syncHistoryMsg and unsubscribe test it.
     */
    public Application application;

    public static LuBanComm getInstance() {
        return INSTANCE;
    }

    /**
     * 添加连接状态监听
     */
    public void addConnStateListener(IConnStateListener listener) {
        mConnPushManager.addConnStateListener(listener);
    }

    /**
     * 监听对应消息
     *
     * @param msgType     消息类型
     * @param subType     消息子类型
     * @param msgListener 回调
     */
    public void addFilterMsgListener(String msgType, String subType, MessageListener msgListener) {
        mConnPushManager.addFilterMsgObserver(msgType, subType, msgListener);
    }

    /**
     * 监听消息
     *
     * @param msgListener 回调
     */
    public void addMsgListener(MessageListener msgListener) {
        mConnPushManager.addMsgObserver(msgListener);
    }

    /**
     * 获取推送监听列表
     */
    public List<PushListener> getPushListeners() {
        return PushFacade.getInstance().getListeners();
    }

    /**
     * 初始化连接
     *
     * @param app 上下文
     */
    public void init(final Application app, final LuBanCommConfig commConfig) {
        // A second init call only logs a warning and keeps the first call's configuration and
        // config object.
        if (application != null) {
            IKLog.w(TAG, new InkeConnException("Connection has been initialized"));
            return;
        }
        application = app;
        //初始化连接
        mConnPushManager.init(app);
        // The three URLs are read once, here. The manager's init has already built its client
        // before the manager is passed to RefreshExecutor and PushFacade.
        final String connConfigUrl = ServiceInfoManager.getInstance().getValue(CONN_CONFIG_URL_KEY);
        final String registerUrl = ServiceInfoManager.getInstance().getValue(PUSH_REGISTER_URL_KEY);
        final String deviceRegisterUrl =
            ServiceInfoManager.getInstance().getValue(PUSH_REGISTER_DEVICE_URL_KEY);

        //注册长连接配置刷新事件
        RefreshExecutor.getInstance().init(app, mConnPushManager, connConfigUrl);

        //初始化推送
        PushFacade.getInstance().init(app, mConnPushManager, new PushFacade.PushConfig() {

            // getAppId, getAtomMap and getSmid query the AtomManager model on every call, so they
            // follow later model changes. The URL getters return the values captured at init, and
            // the remaining methods defer to commConfig.
            @Override
            public String getAppId() {
                return AtomManager.getInstance().getModel().getIkAppId();
            }

            @Override
            public Map<String, String> getAtomMap() {
                return AtomManager.getInstance().getModel().toMap();
            }

            @Override
            public String getRegisterUrl() {
                return registerUrl;
            }

            @Override
            public String getDeviceRegisterUrl() {
                return deviceRegisterUrl;
            }

            @Override
            public void createNotificationChannel(NotificationManager notificationManager) {
                commConfig.createNotificationChannel(notificationManager);
            }

            @Override
            public List<PushLoader> createPushLoaders() {
                return commConfig.createPushLoaders();
            }

            @Override
            public String getSmid() {
                return AtomManager.getInstance().getModel().getSmId();
            }

            @Override
            public boolean isOpenInkePush() {
                return commConfig.isOpenInkePush();
            }
        });
        // Registers the device with push right after push setup, independent of any user;
        // user-bound registration happens in start.
        PushFacade.getInstance().registerByDeviceId();
    }

    /**
     * 是否可用
     */
    public boolean isAvailable() {
        // False before init, because the manager has no client until then.
        return mConnPushManager.isLogin();
    }

    /**
     * 刷新用户信息
     */
    public void refreshAtomInfo() {
        mConnPushManager.refreshAtomInfo();
    }

    /**
     * 刷新配置地址
     *
     * @param newUrl 新地址
     */
    public void refreshConfigUrl(String newUrl) {
        // Requires init, since it reuses the stored application. It re-runs RefreshExecutor.init
        // with the same manager and the new URL.
        if (application == null) {
            IKLog.w(TAG, "refreshConfigUrl:" + new InkeConnException("请先初始化"));
            return;
        }
        //注册长连接配置刷新事件
        RefreshExecutor.getInstance().init(application, mConnPushManager, newUrl);
    }

    /**
     * 消息推送监听
     *
     * @param pushListener 临听
     */
    public void registerPushListener(PushListener pushListener) {
        PushFacade.getInstance().addListener(pushListener);
    }

    /**
     * 移除连接状态监听
     */
    public void removeConnStateListener(IConnStateListener listener) {
        mConnPushManager.removeConnStateListener(listener);
    }

    /**
     * 移除消息监听
     *
     * @param msgListener 监听
     */
    public void removeFilterMsgListener(MessageListener msgListener) {
        mConnPushManager.removeFilterMsgObserver(msgListener);
    }

    /**
     * 移除对应消息
     *
     * @param msgListener 监听
     */
    public void removeMsgListener(MessageListener msgListener) {
        mConnPushManager.removeMsgObserver(msgListener);
    }

    /**
     * 发送消息
     *
     * @param request 消息体
     */
    public void send(SendRequest request) {
        // Before init, a non-null request's callback receives 1004 "connect is not alive"; a null
        // request just returns.
        if (application == null) {
            IKLog.w(TAG, "send:" + new InkeConnException("请先初始化"));
            if (request != null) {
                request.callback.onResponse(1004, "connect is not alive", null);
            }
            return;
        }
        mConnPushManager.send(request);
    }

    /**
     * Sets PushFacade logging and the manager's flag. The manager uses its flag only to log info
     * lines when start or stop find no client.
     */
    public void setDebug(boolean isDebug) {
        PushFacade.getInstance().setLogEnabled(isDebug);
        mConnPushManager.setDebug(isDebug);
    }

    /**
     * 连接
     */
    public void start(long uid, ConnCallback callback) {
        // Before init, this only warns; the callback is not invoked.
        if (application == null) {
            IKLog.w(TAG, "start:" + new InkeConnException("请先初始化"));
            return;
        }
        if (callback == null) {
            callback = ConnCallback.empty;
        }
        // registerWhenLogin is called after connect returns, not from its callback, so it runs
        // whatever the connect result turns out to be.
        mConnPushManager.start(Uid.of(uid), callback);
        PushFacade.getInstance().registerWhenLogin(uid);
    }

    /**
     * Same as stop(false, callback): the connection closes but push stays bound to the user.
     */
    public void stop(ConnCallback callback) {
        stop(false, callback);
    }

    /**
     * No init check here. Before init, the manager's logout and shutdown do nothing, yet the
     * callback still receives CODE_SUCCESS.
     */
    public void stop(boolean logout, ConnCallback callback) {
        if (callback == null) {
            callback = ConnCallback.empty;
        }
        // The uid is read before logout and shutdown run. Push is unbound only on a logout while
        // the manager reports a uid.
        if (logout && mConnPushManager.getUid() != null) {
            long uid = mConnPushManager.getUid().uid;
            PushFacade.getInstance().unRegisterWhenLogout(uid);
        }
        mConnPushManager.logout();
        mConnPushManager.shutdown();
        // Success is reported synchronously after shutdown and is not tied to any server reply.
        callback.onResponse(ConnCallback.CODE_SUCCESS, "成功", null);
    }

    /**
     * 订阅
     */
    public void subscribe(String topic, ConnCallback callback) {
        // No init check here. Before init, the manager has no client and answers the callback with
        // 1004.
        if (callback == null) {
            callback = ConnCallback.empty;
        }
        mConnPushManager.subscribe(topic, callback);
    }

    /**
     * 同步历史消息
     */
    public void syncHistoryMsg(String uid, ConnCallback callback) {
        // Before init, this only warns and the callback is not invoked; after init, a missing
        // client is impossible.
        if (application == null) {
            IKLog.w(TAG, "syncHistoryMsg:" + new InkeConnException("请先初始化"));
            return;
        }
        if (callback == null) {
            callback = ConnCallback.empty;
        }
        mConnPushManager.syncHistoryMsg(uid, callback);
    }

    /**
     * 消息推送解绑
     */
    public void unRegisterPushListener(PushListener pushListener) {
        PushFacade.getInstance().removeListener(pushListener);
    }

    /**
     * 取消订阅
     */
    public void unsubscribe(String topic, ConnCallback callback) {
        // Same guard as syncHistoryMsg: before init, the callback is not called. Unlike subscribe,
        // it does not receive 1004.
        if (application == null) {
            IKLog.w(TAG, "unsubscribe:" + new InkeConnException("请先初始化"));
            return;
        }
        if (callback == null) {
            callback = ConnCallback.empty;
        }
        mConnPushManager.unSubscribe(topic, callback);
    }
}
