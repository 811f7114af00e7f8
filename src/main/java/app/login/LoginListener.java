package app.login;

/**
 * 介绍：引擎登录相关状态回调
 */
public interface LoginListener {

  /** 握手成功 */
  void onHandshakeSuccess();

  /** 登录成功 */
  void onLoginSuccess();

  /** 退出登录 */
  void onLogoutSuccess();
}
