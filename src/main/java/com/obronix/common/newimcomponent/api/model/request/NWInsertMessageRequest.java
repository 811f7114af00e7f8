package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

/**
 * A message stored locally only; a 0 conversation type or target means the open conversation.
 */
public class NWInsertMessageRequest<C extends BaseMessageContent> {
    public C content;
    public int customContentType;
    /**
     * Leave this and targetId at 0 to insert into the open conversation.
     */
    public int conversationType;
    public long targetId;
}
