/*
 * Extends the IM service so that a numeric content type can be registered in MessageTypeRegistry
 * to deserialize as NwFlutterContentWrapper.
 */
package com.obronix.common.newimcomponent.api.flutter;

import app.im.group.MessageTypeRegistry;
import app.im.api.ImServiceImpl;

public class ImFlutterServiceImpl extends ImServiceImpl implements NvwaImFlutterService {

  @Override
  public void registerFlutterContentType(int contentType) {
    MessageTypeRegistry.getInstance()
        .registerMessageType(contentType, NwFlutterContentWrapper.class);
  }
}
