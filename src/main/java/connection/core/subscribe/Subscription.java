/*
 * Sends subscribe or unsubscribe commands for one openId through the connection manager and routes
 * the reply to the callback given with the call. Each send times the round trip, posts a
 * SubscribeEvent or TimeoutEvent to the manager, then informs the callback, which is first reset
 * to EMPTY so a second reply finds nothing to call. Overlapping calls share the single callback
 * field, so a later call takes over the earlier one's callback.
 */
package connection.core.subscribe;

import com.wellara.luban.comm.api.ConnCallback;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.conn.core.ConnResultCallback;
import app.conn.core.ConnManager;
import app.lib.kit.net.conn.protocol.timer.TimeoutEvent;
import app.luban.comm.core.conn.subscribe.CmdCodes;
import app.luban.comm.core.conn.subscribe.event.SubscribeEvent;
import app.luban.core.SdkHolder;
import net.beldefen.MessageSender;
import net.beldefen.SendRequest;
import net.renvatec.util.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel subscription on the server. subscribe() and unsubscribe() send the command with the
 * id, {"uid":..,"bus_buf":{"id":openId}}, and report the server's reply, or TimeoutEvent type 2
 * when none comes within the subscribe timeout.
 */
public class Subscription {
    public final ConnManager manager;
    public final String openId;
    /**
     * Volatile and shared by subscribe and unsubscribe; EMPTY when no call is waiting for a reply.
     */
    public volatile ConnResultCallback callback = ConnResultCallback.EMPTY;

    public Subscription(ConnManager manager, String openId) {
        this.manager = manager;
        this.openId = openId;
    }

    public void setCallback(ConnResultCallback callback) {
        this.callback = callback;
    }

    public void subscribe(ConnResultCallback callback) {
        this.callback = callback;
        send(CmdCodes.subscribeCmd);
    }

    public void unsubscribe(ConnResultCallback callback) {
        this.callback = callback;
        send(CmdCodes.unsubscribeCmd);
    }

    public final void send(UInt16 cmd) {
        JSONObject body = new JSONObject();
        try {
            body.put("id", openId);
        } catch (JSONException e) {
            // JSONObject.put throws only for a null key or a non-finite number, and neither can
            // occur here.
            throw new RuntimeException("impossible", e);
        }
        long start = Preconditions.now();
        // Integer division by 1000 truncates, e.g. 15500 becomes 15 and anything under 1000
        // becomes 0; the cost is measured from the start time taken just before sending.
        new MessageSender(manager).send(SendRequest.newBuilder(cmd, body)
                .setTimeout(SdkHolder.getConfig().getReadTimeout() / 1000)
                .setCallback((code, message, json) -> onReply(cmd, code, message, json, Preconditions.now() - start))
                .build());
    }

    public final void onReply(UInt16 cmd, int code, String message, JSONObject json, long cost) {
        ConnResultCallback target = callback;
        // Cleared before notifying, so a late or repeated reply goes to EMPTY and not to the
        // caller again.
        callback = ConnResultCallback.EMPTY;
        if (code == ConnCallback.CODE_SUCCESS) {
            // The event reaches the manager before the callback runs, so the manager's listeners
            // see the outcome first.
            manager.sendRaw(new SubscribeEvent(cmd, true, cost, null));
            target.onSuccess(json);
            return;
        }
        InkeConnException cause = new InkeConnException(message);
        // Code 1001 is posted as a TimeoutEvent of type 2 rather than a failed SubscribeEvent; the
        // callback still gets onFail either way.
        manager.sendRaw(code == 1001 ? new TimeoutEvent(2, cost) : new SubscribeEvent(cmd, false, cost, cause));
        target.onFail(code, cause, json);
    }
}
