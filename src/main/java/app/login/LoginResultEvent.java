/*
 * Carries a login reply's outcome. success is true only when the rescode equals RESERVED_1, and
 * the event also holds the reply text and the time the login took.
 */
package app.login;

import app.conn.code.ExtCommandIds;
import com.wellara.luban.comm.conn.core.uint.UInt16;

/**
 * 介绍：登录结果包装
 */
public class LoginResultEvent {
  public final boolean success;
  public final UInt16 resCode;
  public final long cost;
  public String text;

  public LoginResultEvent(String text, UInt16 resCode, long cost) {
    this.success = ExtCommandIds.RESERVED_1.equals(resCode);
    this.resCode = resCode;
    this.cost = cost;
    this.text = text;
  }

  @Override
  public String toString() {
    return "LoginResultEvent{"
        + "success="
        + success
        + ", resCode="
        + resCode
        + ", cost="
        + cost
        + ", text="
        + text
        + '}';
  }
}
