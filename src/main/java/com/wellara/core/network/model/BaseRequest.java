package com.wellara.core.network.model;

import com.wellara.core.network.IKNetworkManager;

import java.util.HashMap;

/**
 * A request for IKNetworkManager: a BYTE body is the byte[] under "bytes" in extInfo, a TEXT body
 * the JSON of reqBody.
 */
public class BaseRequest {
    public String reqUrl;
    /**
     * Defaults to a GET with a TEXT body. Callers that post set reqType, as RegisterHelper does.
     */
    public IKNetworkManager.REQ_TYPE reqType = IKNetworkManager.REQ_TYPE.GET;
    public IKNetworkManager.BUILD_TYPE buildType = IKNetworkManager.BUILD_TYPE.TEXT;
    public HashMap<String, Object> extInfo = new HashMap<>();
    public HashMap<String, Object> reqBody = new HashMap<>();
}
