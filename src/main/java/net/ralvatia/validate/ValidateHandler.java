/*
 * Answers a server-initiated authentication challenge. An ACK packet's JSON text becomes an
 * AuthToken, the NetworkConfig signs it, and the signature goes back as a NOTIFY packet together
 * with the current user's uid. An incoming NOTIFY carries the server's result and is only logged.
 * Lifecycle callbacks are relayed to ConnEvents with this handler as the source, mapped as in
 * MessageHub.
 */
package net.ralvatia.validate;

import app.luban.core.NetworkConfig;
import app.conn.core.ConnResultCallback;
import app.conn.core.ConnManager;
import net.renvatec.ConnEvents;
import net.renvatec.ConnListener;
import net.renvatec.Packet;
import net.renvatec.address.Address;
import app.conn.code.CommandIds;
import net.renvatec.util.Logger;
import net.renvatec.util.Preconditions;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateHandler implements ConnListener {
    public final ConnManager connection;
    public final NetworkConfig signer;

    public ValidateHandler(ConnManager connection, NetworkConfig signer) {
        this.connection = connection;
        this.signer = signer;
    }

    @Override
    public void onConnectSuccess(Address current, long duration) {
        ConnEvents.notifyConnectSuccess(this, current, duration);
    }

    @Override
    public void onConnectFailed(Throwable error, long duration) {
        ConnEvents.notifyConnectFailed(this, error, duration);
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        ConnEvents.notifyExceptionCaught(this, cause);
    }

    @Override
    public void onLoginSuccess(long duration) {
        ConnEvents.notifyLoginSuccess(this, duration);
    }

    @Override
    public void onLogoutSuccess() {
        ConnEvents.notifyDisconnect(this);
    }

    @Override
    public void onUserEvent(Object event) {
        ConnEvents.notifyUserEvent(this, event);
    }

    @Override
    public void onStart() {
        ConnEvents.notifyLogout(this);
    }

    @Override
    public void onServerSelected(Address current, long duration) {
        ConnEvents.notifyServerSelected(this, current, duration);
    }

    @Override
    public void onRetry() {
        ConnEvents.notifyChannelActive(this);
    }

    @Override
    public void onReconnect() {
        ConnEvents.notifyChannelInactive(this);
    }

    @Override
    public void onChannelInActive() {
        ConnEvents.notifyLogoutSuccess(this);
    }

    //处理服务器发起的身份验证和验证结果
    @Override
    public void onMessage(Packet msg) {
        // Commands other than ACK and NOTIFY are ignored.
        if (CommandIds.ACK.equals(msg.cmd)) {
            Logger.info("Validate", "服务端发起身份验证");
            sendValidateResponse(msg);
        } else if (CommandIds.NOTIFY.equals(msg.cmd)) {
            Logger.info("Validate", "接收到服务器身份验证结果: " + msg);
        }
    }


    public final AuthToken parseAuthToken(final Packet msg) {
        // The lambda cannot assign a local, so the token goes through this holder; compareAndSet
        // from null keeps only the first token should the callback run more than once.
        final AtomicReference<AuthToken> ref = new AtomicReference<>(null);
        Preconditions.parseJson(msg.text, jsonObject -> ref.compareAndSet(null, AuthToken.fromJson(jsonObject)));
        AuthToken authToken = ref.get();
        // If the text yields no JSON object, the holder stays null and checkState gets false with
        // this message; whatever it throws is caught and logged by sendValidateResponse.
        Preconditions.checkState(authToken != null, "解析crypto失败");
        return authToken;
    }


    public final void sendValidateResponse(Packet msg) {
        // Any exception from parsing, signing or building the body is logged here and not
        // rethrown, so no reply is sent and onMessage returns normally.
        try {

            JSONObject body = buildResponse(parseAuthToken(msg));
            // The send result is only logged; a failed reply is not retried.
            connection.sendPacket(CommandIds.NOTIFY, body, new ConnResultCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    Logger.info("Validate", "身份验证回执消息发送成功");
                }

                @Override
                public void onFail(int errorCode, Throwable e, JSONObject data) {
                    Logger.error("Validate", "身份验证回执消息发送失败:" + errorCode, e);
                }
            });


        } catch (Exception e) {
            Logger.error("Validate", "responseValidate", e);
        }
    }

    public final JSONObject buildResponse(AuthToken authToken) throws JSONException {
        // Produces {"uid": current user's uid, "sign": signature of the token}; a JSONException
        // from put goes to the caller's catch.
        JSONObject body = new JSONObject();
        body.put("uid", connection.getUser().uid);
        body.put("sign", signer.sign(authToken));
        return body;
    }

}
