/*
 * Carries a logout reply's outcome. success is true only when the rescode equals RESERVED_1, and
 * the event keeps the raw reply text as payload.
 */
package app.login;

import app.conn.code.ExtCommandIds;
import com.wellara.luban.comm.conn.core.uint.UInt16;

/**
 * 介绍：退出结果包装
 */
public class LogoutResultEvent {
  public final boolean success;
  public final UInt16 resCode;
  public final String payload;

  public LogoutResultEvent(String payload, UInt16 resCode) {
    this.success = ExtCommandIds.RESERVED_1.equals(resCode);
    this.resCode = resCode;
    this.payload = payload;
  }

  /**
   * The payload is left out of the string.
   */
  @Override
  public String toString() {
    return "LogoutResultEvent{" + "success=" + success + ", resCode=" + resCode + '}';
  }
}
