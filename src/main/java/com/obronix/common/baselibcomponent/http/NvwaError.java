package com.obronix.common.baselibcomponent.http;

/**
 * An error the SDK reports to its listeners: the server's dm_error and error_msg, or one of the
 * SDK's own codes (for example -10000 for an internal failure).
 */
public class NvwaError {
    /**
     * Server codes and SDK codes such as -10000 share this field.
     */
    public int errorCode;
    public String errorMessage;

    public NvwaError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
