package com.obronix.common.newimcomponent.api.model.request;

/**
 * Asks for one page of conversations.
 */
public class NWConversationListRequest {
    /**
     * The request's only field. Nothing here sets a page.
     */
    public Object extra;
}
