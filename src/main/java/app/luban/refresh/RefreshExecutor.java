/*
 * Repeatedly fetches the long-connection configuration by HTTP GET and pushes each usable result
 * into LuBanCommManager.refresh as a ConnConfig. init stores the manager, creates a main-looper
 * Handler and app-state listener on the first call, then requests immediately. Later init calls
 * only reschedule a request one second out. After every response, success or failure,
 * requestConfig is posted again thirty seconds later. The volatile running flag, cleared when the
 * app goes inactive, ends the cycle at the next requestConfig call. The query string comes from
 * the AtomManager model map with URL-encoded values.
 */
package app.luban.refresh;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.wellara.luban.comm.adapter.network.ConnConfigResponse;
import com.wellara.luban.comm.api.LuBanCommManager;
import com.quavatro.ingkee.atom.AtomManager;

import app.lifecycle.AppStateListener;
import app.lifecycle.AppStateMonitor;
import connection.client.config.ConnConfig;
import net.renvatec.address.Address;
import net.renvatec.util.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * 职责说明: 拉取长链接配置信息
 */
public class RefreshExecutor {

    public static final RefreshExecutor INSTANCE = new RefreshExecutor();

    public Handler handler;
    public LuBanCommManager luBanManager;
    public volatile boolean running;

    /**
     * On an encoding failure it logs and returns the raw value; normally a space becomes '+', so
     * "a b" turns into "a+b".
     */
    public final String encodeParam(String param) {
        try {
            String result = URLEncoder.encode(param, "UTF-8");
            return result;
        } catch (Exception e) {
            Logger.error("RefreshExecutor", "paramEncoder Error: " + param, null);
        }
        return param;
    }

    public static RefreshExecutor getInstance() {
        return INSTANCE;
    }

    public void init(Application application, LuBanCommManager luBanManager, String requestUrl) {
        this.luBanManager = luBanManager;

        // Re-init path: the listener is not registered again, pending posts are cleared and a
        // request follows after one second. The listener keeps the URL captured on the first init.
        if (handler != null) {
            running = true;
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> requestConfig(requestUrl), 1000L);
            return;
        }

        // Bound to the main looper, so every posted requestConfig runs on the main thread.
        handler = new Handler(Looper.getMainLooper());

        AppStateMonitor.getInstance().addListener(new AppStateListener() {
            @Override
            public void onActive() {
                // Restarts only when the cycle was stopped, so two posting chains never run side
                // by side.
                if (!running) {
                    running = true;
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(() -> requestConfig(requestUrl), 1000L);
                }
            }

            @Override
            public void onInactive() {
                handler.removeCallbacks(null);
                running = false;
            }
        });

        // The first request runs synchronously on the thread that called init.
        running = true;
        requestConfig(requestUrl);
    }

    public final void requestConfig(String requestUrl) {
        // Ends the chain while the app is inactive, and ignores calls made before init created the
        // handler.
        if (!running || handler == null) {
            return;
        }

        BaseRequest request = new BaseRequest();
        request.reqUrl = buildUrl(requestUrl);
        request.reqType = IKNetworkManager.REQ_TYPE.GET;

        IKNetworkManager.getInstance().getAsyncHttp(request, new BaseResponse<>(ConnConfigResponse.class),
                new IKNetworkManager.NetworkCallback<ConnConfigResponse>() {
                    @Override
                    public void onFailure(int i) {
                        // Clearing first keeps at most one pending retry, thirty seconds out.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(() -> requestConfig(requestUrl), 30 * 1000L);
                    }

                    @Override
                    public void onSuccess(ConnConfigResponse rsp) {
                        // A null response or one with an empty single_ips list skips refresh, but
                        // the thirty-second reschedule below still runs.
                        if (null != rsp && (null != rsp.single_ips && rsp.single_ips.size() > 0)) {
                            ConnConfig connConfig = new ConnConfig();
                            connConfig.connectTimeout = rsp.connect_timeout;
                            connConfig.handshakeTimeout = rsp.handshake_timeout;
                            connConfig.loginTimeout = rsp.login_timeout;
                            connConfig.heartbeatInterval = rsp.heartbeat_interval;
                            connConfig.subscribeTimeout = rsp.subscribe_timeout;
                            connConfig.backupConnectTimeout = rsp.backup_connect_timeout;
                            connConfig.backupReadTimeout = rsp.backup_read_timeout;
                            connConfig.singleBackupUris = rsp.single_backup_uri;
                            connConfig.linkSession = rsp.link_session;
                            connConfig.hosts = new ArrayList<>();

                            Logger.info("RefreshExecutor", "Host = " + rsp.single_ips);
                            // The session is logged only as present or absent, never by value.
                            Logger.info("RefreshExecutor", "Session = " + (rsp.link_session == 0 ? "null" : "<hidden>"));

                            for (String host : rsp.single_ips) {
                                if (!TextUtils.isEmpty(host)) {
                                    String[] items = host.split(":");
                                    if (items.length == 2) {
                                        connConfig.hosts.add(new Address(items[0], Integer.parseInt(items[1])));
                                    }
                                }
                            }

                            // Called even when no entry parsed, in which case hosts is empty.
                            luBanManager.refresh(connConfig);
                        }

                        // 无论成功，还是失败，30秒后再执行
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(() -> requestConfig(requestUrl), 30 * 1000L);
                    }
                });
    }

    /**
     * With params {uid:"7", lc:"a b"} this yields url?uid=7&lc=a+b in the map's iteration order.
     * Keys are not encoded. An empty map deletes the '?' and leaves the bare URL.
     */
    public final String buildUrl(String requestUrl) {
        Map<String, String> params = AtomManager.getInstance().getModel().toMap();
        StringBuilder sb = new StringBuilder(requestUrl);
        sb.append("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(encodeParam(entry.getValue()));
            sb.append("&");
        }
        return sb.deleteCharAt(sb.length() - 1).toString();
    }
}
