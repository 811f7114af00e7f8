/*
 * Sends a logout request with the configured atom info and arms a timeout that posts a type 4
 * TimeoutEvent. onResponse picks logout replies out of all packets. handleLogoutResponse stops the
 * timer and backoff, clears the stored gid on success, and passes a LogoutResultEvent to sendRaw.
 * scheduleLogout repeats logout through the backoff.
 */
package app.login;

import app.luban.core.NetworkConfig;
import app.luban.core.SdkHolder;
import app.conn.core.ConnResultCallback;
import app.conn.core.ConnManager;
import app.conn.core.Connection;
import net.renvatec.Packet;
import app.conn.code.CommandIds;
import app.lib.kit.net.conn.protocol.timer.Backoff;
import app.lib.kit.net.conn.protocol.timer.TimeoutEvent;
import app.lib.kit.net.conn.protocol.timer.Timer;
import net.renvatec.util.Logger;
import net.renvatec.util.Preconditions;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 介绍：退出管理器
 */
public class LogoutManager {

  /**
   * Used by scheduleLogout, reset on every logout reply, and cancelled by stop.
   */
  public final Backoff retryPolicy = new Backoff(400, 1.5f, 2000);
  public final Timer timer;
  public final NetworkConfig config;
  public final Connection sessionStore;
  public final ConnManager connection;

  public LogoutManager(ConnManager connection) {
    this.connection = connection;
    config = SdkHolder.getConfig();
    sessionStore = this.connection.getConnection();
    // The logout timeout reuses the login timeout setting.
    timer = new Timer(config.getScheduler(), config.getLoginTimeout(), TimeUnit.MILLISECONDS);
  }

  /** 退出 */
  public void logout(final ConnResultCallback callback) {
    JSONObject atomInfo = config.getAtomInfo();
    connection.sendPacket(
        CommandIds.LOGOUT,
        atomInfo,
        new ConnResultCallback() {
          @Override
          public void onFail(int code, Throwable err, JSONObject body) {
            Logger.error("Logout", "logout send failed", err);
            // callback may be null here, so both paths check it.
            if (callback != null) {
              callback.onFail(code, err, body);
            }
          }

          @Override
          public void onSuccess(JSONObject body) {
            Logger.info("Logout", "logout send success");
            if (callback != null) {
              callback.onSuccess(body);
            }
          }
        });
    timer.schedule(() -> {
      TimeoutEvent event = new TimeoutEvent(4, timer.nextDelay());
      connection.sendRaw(event);
    });
  }

  /** 处理退出响应 */
  public final void handleLogoutResponse(Packet packet) {
    Logger.info("Logout", "logout response: " + packet);
    retryPolicy.reset();
    timer.cancel();
    // The gid is cleared only on success, but the result event is sent in every case.
    if (Preconditions.isSuccess(packet)) {
      sessionStore.setGid(null);
    }
    connection.sendRaw(new LogoutResultEvent(packet.text, packet.rescode));
  }

  /** 收到响应 */
  public void onResponse(Packet packet) {
    if (CommandIds.LOGOUT.equals(packet.cmd)) {
      handleLogoutResponse(packet);
    }
  }

  /** 调度退出 */
  public void scheduleLogout(final ConnResultCallback callback) {
    // Null becomes EMPTY. LoginHandler passes its logoutCallback, which may be null.
    final ConnResultCallback copied = (callback == null) ? ConnResultCallback.EMPTY : callback;
    retryPolicy.schedule(config.getScheduler(), new Runnable() {
      @Override
      public void run() {
        logout(copied);
      }
    });
  }

  /** 停止 */
  public void stop() {
    retryPolicy.cancel();
    timer.cancel();
  }
}
