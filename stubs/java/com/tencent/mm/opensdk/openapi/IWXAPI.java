package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Plain stand-in for the WeChat OpenSDK's API (sign-in is not rebuilt): see WXAPIFactory.
 */
public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    boolean sendReq(SendAuth.Req req);

    void detach();
}
