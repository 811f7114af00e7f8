/*
 * Deserializes the whole response text, not only a data field, into entityClass through JsonUtil,
 * and a null result marks the body as failed.
 */
package com.quavatro.ingkee.network.http.responser;

import app.json.JsonUtil;

import org.json.JSONObject;

public class RspInkeDefault<E> extends BaseInkeResponser {
    public E parsedBody;

    public Class<E> entityClass;

    @Override
    public boolean parserBody(String result, JSONObject jsonObject) {
        parsedBody = JsonUtil.fromJson(result, entityClass);
        return parsedBody != null;
    }


}
