/*
 * Keeps the response text itself as the parsed body, so only a null result counts as a failure.
 */
package com.quavatro.ingkee.network.http.responser;

import org.json.JSONObject;

public class RspStringResponser extends RspInkeDefault<String> {
    @Override
    public boolean parserBody(String result, JSONObject jsonObject) {
        parsedBody=result;
        return parsedBody != null;
    }
}
