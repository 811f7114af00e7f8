package com.obronix.common.network.api;

import android.content.Context;

/**
 * The network service NetworkComponent registers with IKFramework: it holds the app's reaction to
 * server error codes and jump dialogs.
 */
public interface NvwaNetworkService {

    void init(Context context);

    /**
     * The interceptor sees every reply's code and message, and each jump dialog.
     */
    void setHttpInterceptor(HttpInterceptor interceptor);

    HttpInterceptor getHttpInterceptor();
}
