/*
 * Drives session setup on a connection: a handshake, then a login, and a logout when asked, and
 * reports each outcome to a stored caller callback. HandshakeHandler, LoginManager and
 * LogoutManager each send their own requests. onMessage passes every incoming packet to all three.
 * Outcome objects (HandshakeEvent, LoginResultEvent, LogoutResultEvent, TimeoutEvent) are handled
 * in onUserEvent. Connection lifecycle callbacks are forwarded to ConnEvents, and encryption is
 * delegated to the handshake.
 */
package app.login;

import android.text.TextUtils;

import app.conn.core.Cipher;
import app.conn.core.ConnResultCallback;
import app.conn.core.ConnManager;
import net.renvatec.ConnEvents;
import net.renvatec.ConnListener;
import net.renvatec.Packet;
import net.renvatec.address.Address;
import app.conn.code.CommandIds;
import app.net.session.handshake.HandshakeEvent;
import app.net.session.handshake.HandshakeHandler;
import app.lib.kit.net.conn.protocol.timer.TimeoutEvent;
import net.renvatec.util.Logger;
import net.renvatec.util.Preconditions;
import com.wellara.luban.comm.conn.core.InkeConnException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 介绍：握手登录退出入口（组合管理器与handshake）
 */
public class LoginHandler implements ConnListener, Cipher {

  public final HandshakeHandler handshake;
  public final LoginListener listener;
  public final LoginManager loginManager;
  public final LogoutManager logoutManager;
  /**
   * Set by beginHandshake. The handshake-failure, login-result and timeout branches of onUserEvent
   * report to it and then null it, so retries started after that report to nobody.
   */
  public ConnResultCallback loginCallback;
  /**
   * Set by logout. Unlike loginCallback, it is kept after a logout failure and handed to the
   * retry.
   */
  public ConnResultCallback logoutCallback;

  /**
   * Reads LoginManager's flag, which a successful login reply sets and reset or stop clears.
   */
  public boolean isLoggedIn() {
    return loginManager.isLoggedIn();
  }

  /**
   * LoginManager skips the next login reply it sees, so that reply produces no LoginResultEvent
   * and does not touch loginCallback.
   */
  public void refreshAtomInfo() {
    loginManager.refreshAtomInfo();
  }

  /**
   * All three helpers share the same ConnManager, and the handshake is bound to the HANDSHAKE
   * command id.
   */
  public LoginHandler(ConnManager connection, LoginListener listener) {
    this.listener = listener;
    handshake = new HandshakeHandler(connection, CommandIds.HANDSHAKE);
    loginManager = new LoginManager(connection);
    logoutManager = new LogoutManager(connection);
  }

  /**
   * Only the logged-in flag is cleared here. Timers and backoff retries are not cancelled; onStart
   * does that.
   */
  @Override
  public void onChannelInActive() {
    loginManager.reset();
  }

  @Override
  public void onExceptionCaught(Throwable cause) {
    ConnEvents.notifyExceptionCaught(this, cause);
  }

  /**
   * Each event type is tested with its own if, so one call is checked against all four, and any
   * other type is ignored.
   */
  @Override
  public void onUserEvent(Object event) {
    if (event instanceof HandshakeEvent) {
      HandshakeEvent temp = (HandshakeEvent) event;
      if (temp.success) {
        Logger.info("LoginHelper", "2. handshake success, start login");
        if (listener != null) {
          listener.onHandshakeSuccess();
        }
        // Only a send failure is forwarded. LoginManager reports the reply as a LoginResultEvent
        // and a timeout as a type 1 TimeoutEvent, and both are handled below.
        loginManager.login(new ConnResultCallback() {
          @Override
          public void onFail(int code, Throwable err, JSONObject body) {
            if (loginCallback != null) {
              loginCallback.onFail(code, err, body);
            }
          }

          @Override
          public void onSuccess(JSONObject body) {
          }
        });
      } else {
        Logger.info("LoginHelper", "2. handshake fail");
        // Code 2003 marks handshake failures and type 0 timeouts. The callback is nulled so the
        // retry below, which reports to EMPTY, cannot call it again.
        if (loginCallback != null) {
          loginCallback.onFail(2003, new InkeConnException("握手失败," + temp.reason + "正在重试.."), null);
          loginCallback = null;
        }
        handshake.reHandshake("handshake failed", ConnResultCallback.EMPTY);
      }
    }
    if (event instanceof LoginResultEvent) {
      LoginResultEvent temp = (LoginResultEvent) event;
      if (temp.success) {
        Logger.info("LoginHelper", "3. login success, prepared for business msg. Oh Ye!");
        // The reply text is parsed into the JSON given to onSuccess, and the listener is told
        // before the caller.
        Preconditions.parseJson(
            ((LoginResultEvent) event).text,
            data -> {
              // The state is logged in (6) before the caller hears of it, so its next request is
              // not refused.
              if (listener != null) {
                listener.onLoginSuccess();
              }
              if (loginCallback != null) {
                loginCallback.onSuccess(data);
                loginCallback = null;
              }
            });
      } else {
        Logger.info("LoginHelper", "3. login fail");
        // Code 2004 marks login failures and login timeouts. The retry goes through LoginManager's
        // backoff and reports to nobody.
        if (loginCallback != null) {
          loginCallback.onFail(2004, new InkeConnException("登录失败," + temp.resCode + "正在重试.."), null);
          loginCallback = null;
        }
        loginManager.scheduleLogin(ConnResultCallback.EMPTY);
      }
    }
    if (event instanceof LogoutResultEvent) {
      LogoutResultEvent temp = (LogoutResultEvent) event;
      if (temp.success) {
        Logger.info("LoginHelper", "logout success !!");
        // Empty or unparsable reply text leaves payload null, and success is still reported.
        JSONObject payload = null;
        String text = temp.payload;
        if (!TextUtils.isEmpty(text)) {
          try {
            payload = new JSONObject(text);
          } catch (JSONException e) {
            Logger.info("LoginHelper", "logout success, json parse fail:" + e.getMessage());
          }
        }
        if (logoutCallback != null) {
          logoutCallback.onSuccess(payload);
          logoutCallback = null;
        }
        if (listener != null) {
          listener.onLogoutSuccess();
        }
      } else {
        // The callback is told of the failure but kept, so the backoff retry reports to the same
        // callback, which can therefore hear several failures.
        if (logoutCallback != null) {
          logoutCallback.onFail(-1, new InkeConnException("退出登录失败," + temp.resCode + "正在重试.."), null);
        }
        logoutManager.scheduleLogout(logoutCallback);
      }
    }
    // Type 1 comes from LoginManager's timer and type 4 from LogoutManager's. Type 0 is reported
    // with the handshake code 2003.
    if (event instanceof TimeoutEvent) {
      int type = ((TimeoutEvent) event).type;
      if (type == 0) {
        if (loginCallback != null) {
          loginCallback.onFail(2003, new InkeConnException("握手超时"), null);
          loginCallback = null;
        }
      }
      if (type == 1) {
        if (loginCallback != null) {
          loginCallback.onFail(2004, new InkeConnException("登录超时"), null);
          loginCallback = null;
        }
      }
      if (type == 4) {
        if (logoutCallback != null) {
          logoutCallback.onFail(2004, new InkeConnException("退出登录超时"), null);
          logoutCallback = null;
        }
      }
    }
  }

  /** 握手 */
  public final void sendHandshake(final ConnResultCallback callback) {
    // callback must be non-null, because a send failure calls it directly and then hands it on to
    // reHandshake.
    handshake.handshake(new ConnResultCallback() {
      @Override
      public void onFail(int code, Throwable err, JSONObject body) {
        callback.onFail(code, err, body);
        handshake.reHandshake("send handshake fail", callback);
      }

      @Override
      public void onSuccess(JSONObject body) {
      }
    });
  }

  /** 开始握手 */
  public void beginHandshake(final ConnResultCallback callback) {
    Logger.info("LoginHelper", "1. channelActive, start handshake");
    // Stored before sending so the handshake and login outcomes handled in onUserEvent can reach
    // it.
    loginCallback = callback;
    sendHandshake(callback);
  }

  /** 退出登录 */
  public void logout(final ConnResultCallback callback) {
    logoutCallback = callback;
    // Reads the field, not the argument, so a later logout call changes who hears this send
    // failure. The retry is scheduled even when no callback is set.
    logoutManager.logout(new ConnResultCallback() {
      @Override
      public void onFail(int code, Throwable err, JSONObject body) {
        if (logoutCallback != null) {
          logoutCallback.onFail(code, err, body);
        }
        logoutManager.scheduleLogout(logoutCallback);
      }

      @Override
      public void onSuccess(JSONObject body) {
      }
    });
  }

  /**
   * Both directions delegate to HandshakeHandler.
   */
  @Override
  public byte[] encrypt(byte[] value) {
    return handshake.encrypt(value);
  }

  @Override
  public byte[] decrypt(byte[] value) {
    return handshake.decrypt(value);
  }

  /**
   * Cancels the pending timers and backoff retries of all three helpers. LoginManager.stop also
   * clears the logged-in flag.
   */
  @Override
  public void onStart() {
    handshake.stop();
    loginManager.stop();
    logoutManager.stop();
  }

  @Override
  public void onServerSelected(Address address, long cost) {
    ConnEvents.notifyServerSelected(this, address, cost);
  }

  @Override
  public void onConnectSuccess(Address address, long cost) {
    ConnEvents.notifyConnectSuccess(this, address, cost);
  }

  /**
   * A retry is reported to ConnEvents as the channel becoming active.
   */
  @Override
  public void onRetry() {
    ConnEvents.notifyChannelActive(this);
  }

  /**
   * Each manager's onResponse checks the command id itself, so the order only decides which helper
   * sees the packet first.
   */
  @Override
  public void onMessage(Packet packet) {
    handshake.dispatch(packet);
    loginManager.onResponse(packet);
    logoutManager.onResponse(packet);
  }

  @Override
  public void onLoginSuccess(long cost) {
    ConnEvents.notifyLoginSuccess(this, cost);
  }

  /**
   * The logout callback of ConnListener is reported as a disconnect.
   */
  @Override
  public void onLogoutSuccess() {
    ConnEvents.notifyDisconnect(this);
  }

  /**
   * A reconnect is reported as the channel becoming inactive.
   */
  @Override
  public void onReconnect() {
    ConnEvents.notifyChannelInactive(this);
  }

  @Override
  public void onConnectFailed(Throwable cause, long cost) {
    ConnEvents.notifyConnectFailed(this, cause, cost);
  }
}
