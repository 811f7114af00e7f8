package com.obronix.common.network.api;

/**
 * Sees the code and message of every server reply, and the jump a reply asks for.
 */
public interface HttpInterceptor {

    /**
     * The misspelt names are the interface's, so implementations must use them as they are.
     */
    void excute(int code, String msg);

    void excuteGlobalDialog(JumpEntity jumpEntity);
}
