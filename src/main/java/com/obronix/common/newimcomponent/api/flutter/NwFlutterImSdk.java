/*
 * Holds one eagerly created SDK instance and forwards Flutter content-type registration to the
 * Flutter IM service.
 */
package com.obronix.common.newimcomponent.api.flutter;

import app.im.sdk.ImSdkFacade;
import app.im.util.ImLog;

/**
 * IM SDK entry for flutter-related features
 */
public final class NwFlutterImSdk extends ImSdkFacade {

  public static final NwFlutterImSdk sInstance = new NwFlutterImSdk();

  public static NwFlutterImSdk getInstance() {
    return sInstance;
  }

  /**
   * 供flutter注册自定义的消息类型
   */
  public void registerFlutterContentType(int type) {
    // Checks hasInit through ImLog.checkPrecondition before delegating.
    ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
    proxFlutterImService.registerFlutterContentType(type);
  }
}
