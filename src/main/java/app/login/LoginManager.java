/*
 * Sends a login request built from the configured atom info, arms a timeout for it, and turns the
 * reply into a LoginResultEvent passed to connection.sendRaw. Packets enter through onResponse.
 * Login replies go to handleLoginResponse, which stops the timer and backoff, records the gid and
 * the logged-in flag on success, and measures how long the login took. Other packets can set
 * reloadPending, which makes the next login carry is_reload. scheduleLogin retries through the
 * backoff, so the volatile flags are touched both by callers and by scheduled tasks.
 */
package app.login;

import app.luban.core.NetworkConfig;
import app.luban.core.SdkHolder;
import app.conn.core.ConnResultCallback;
import app.conn.core.ConnManager;
import app.conn.core.Connection;
import net.renvatec.Packet;
import app.conn.code.CommandIds;
import app.conn.code.ExtCommandIds;
import app.lib.kit.net.conn.protocol.timer.Backoff;
import app.lib.kit.net.conn.protocol.timer.TimeoutEvent;
import app.lib.kit.net.conn.protocol.timer.Timer;
import net.renvatec.util.Logger;
import net.renvatec.util.Preconditions;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 介绍：登录管理器
 */
public class LoginManager {

  public final Connection sessionStore;
  public final NetworkConfig config;
  /**
   * Used by scheduleLogin, reset by every handled login reply, and cancelled by stop.
   */
  public final Backoff retryPolicy = new Backoff(400, 1.5f, 2000);

  public final ConnManager connection;
  public final Timer timer;

  /**
   * Start of the latest login, used to compute the cost in handleLoginResponse.
   */
  public volatile long loginStartTime = Preconditions.now();
  public volatile boolean reloadPending = false;
  /**
   * When true, the next login reply is consumed with no effect. Only refreshAtomInfo sets it.
   */
  public volatile boolean ignoreResponse = false;
  public volatile boolean loggedIn;

  /** 保存登录gid */
  public final void saveLoginGid(Packet packet) {
    // optString and optInt return defaults for missing fields instead of throwing.
    Preconditions.parseJson(
        packet.text,
        data -> {
          String gid = data.optString("gid");
          Logger.info("Login", "login result, gid: " + gid + ", retCode: " + data.optInt("retcode"));
          sessionStore.setGid(gid);
        });
  }

  public LoginManager(ConnManager connection) {
    this.connection = connection;
    config = SdkHolder.getConfig();
    sessionStore = this.connection.getConnection();
    // The timer uses the configured login timeout, in milliseconds.
    timer = new Timer(config.getScheduler(), config.getLoginTimeout(), TimeUnit.MILLISECONDS);
  }

  /** 停止 */
  public void stop() {
    loggedIn = false;
    retryPolicy.cancel();
    timer.cancel();
  }

  /** 刷新atom信息，并忽略其登录响应 */
  public void refreshAtomInfo() {
    // Set before sending so the reply cannot arrive first. It is reset on send failure because no
    // reply will come.
    ignoreResponse = true;
    JSONObject atomInfo = config.getAtomInfo();
    connection.sendPacket(
        CommandIds.LOGIN,
        atomInfo,
        new ConnResultCallback() {
          @Override
          public void onFail(int code, Throwable err, JSONObject body) {
            ignoreResponse = false;
            Logger.error("Login", "refreshAtomInfo send failed", err);
          }

          @Override
          public void onSuccess(JSONObject body) {
            Logger.info("Login", "refreshAtomInfo send success");
          }
        });
  }

  /** 登录 */
  public void login(ConnResultCallback callback) {
    // Cleared so this login's reply is not skipped because of an earlier refresh.
    ignoreResponse = false;
    loginStartTime = Preconditions.now();
    JSONObject atomInfo = config.getAtomInfo();
    // The flag is consumed here, so is_reload goes into one login only. markReload writes into the
    // same object that is sent.
    if (reloadPending) {
      markReload(atomInfo);
      reloadPending = false;
    }
    connection.sendPacket(
        CommandIds.LOGIN,
        atomInfo,
        new ConnResultCallback() {
          @Override
          public void onFail(int code, Throwable err, JSONObject body) {
            Logger.error("Login", "login send failed", err);
            callback.onFail(code, err, body);
          }

          @Override
          public void onSuccess(JSONObject body) {
            Logger.info("Login", "login send success");
            callback.onSuccess(body);
          }
        });
    // Unless a reply cancels it first, the timer posts a type 1 TimeoutEvent carrying
    // timer.nextDelay().
    timer.schedule(() -> {
      TimeoutEvent event = new TimeoutEvent(1, timer.nextDelay());
      connection.sendRaw(event);
    });
  }

  /** 重置登录状态 */
  public void reset() {
    loggedIn = false;
  }

  /** 标记重连 */
  public final void markReload(JSONObject data) {
    try {
      data.put("is_reload", true);
    } catch (JSONException error) {
      throw new RuntimeException("impossible", error);
    }
  }

  /** 处理登录响应 */
  public final void handleLoginResponse(Packet packet) {
    Logger.info("Login", "login response: " + packet);
    // One reply is skipped per refresh, and the timer and backoff are left untouched.
    if (ignoreResponse) {
      ignoreResponse = false;
      // ignore next login response
      return;
    }
    // Backoff and timer stop for success and failure alike, and the event is always sent.
    // LoginResultEvent judges success from the rescode by itself.
    retryPolicy.reset();
    timer.cancel();
    if (Preconditions.isSuccess(packet)) {
      loggedIn = true;
      saveLoginGid(packet);
    } else {
      Logger.warn("Login", "login failed, reLogin");
    }
    long now = Preconditions.now();
    // Example: a login at 1000 and a reply at 1350 give a cost of 350, in Preconditions.now()
    // units.
    long cost = now - loginStartTime;
    connection.sendRaw(new LoginResultEvent(packet.text, packet.rescode, cost));
  }

  /** 收到响应 */
  public void onResponse(Packet packet) {
    if (CommandIds.LOGIN.equals(packet.cmd)) {
      handleLoginResponse(packet);
    } else if (packet.rescode.equals(ExtCommandIds.EXT_113)) {
      // 下次登录时带上is_reload
      reloadPending = true;
    }
  }

  /** 调度登录 */
  public void scheduleLogin(final ConnResultCallback callback) {
    // A null callback becomes EMPTY so the delayed login can always call it.
    final ConnResultCallback copied = (callback == null) ? ConnResultCallback.EMPTY : callback;
    retryPolicy.schedule(config.getScheduler(), new Runnable() {
      @Override
      public void run() {
        login(copied);
      }
    });
  }

  /** 是否已登录 */
  public boolean isLoggedIn() {
    return loggedIn;
  }
}
