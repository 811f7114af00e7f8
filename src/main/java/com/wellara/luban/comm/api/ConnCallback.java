/*
 * Callback for connection-layer results: a result code, a message and a JSON body; `empty`
 * forwards them to `JsonLogUtil.logJson`.
 */
package com.wellara.luban.comm.api;

import app.luban.comm.JsonLogUtil;

import org.json.JSONObject;

/**
 * Function:连接层回调
 */
public interface ConnCallback {

    int CODE_SUCCESS = 0;
    ConnCallback empty = JsonLogUtil::logJson;
    void onResponse(int ret, String errMsg, JSONObject jsonObject);
}
