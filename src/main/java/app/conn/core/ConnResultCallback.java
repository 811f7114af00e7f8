/*
 * Two-outcome result callback for connection operations; EMPTY ignores both outcomes and serves
 * where no caller waits, such as reconnect logins.
 */
package app.conn.core;

import org.json.JSONObject;

public interface ConnResultCallback {


    public ConnResultCallback EMPTY = new ConnResultCallback() {
        @Override
        public void onFail(int errorCode, Throwable e, JSONObject jsBody) {

        }

        @Override
        public void onSuccess(JSONObject jsBody) {

        }
    };

    void onFail(final int errorCode, final Throwable e, final JSONObject jsBody);

    void onSuccess( JSONObject jsBody);
}
