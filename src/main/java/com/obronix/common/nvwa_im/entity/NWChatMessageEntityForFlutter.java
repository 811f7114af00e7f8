package com.obronix.common.nvwa_im.entity;

import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;

/**
 * A chat message as the Flutter side sends and reads it; its user info is Dart's map.
 */
public class NWChatMessageEntityForFlutter extends NWChatMessageEntity<Object> {
}
