/*
 * Default SendHook: before a send it writes the message id into the body's nested "b" object. It
 * treats a reply as answering a request when both packets carry a seq with the same unsigned
 * value.
 */
package net.beldefen;

import net.renvatec.Packet;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultSendHook implements SendHook {
    /**
     * Shared instance used by MessageSender's one-argument constructor.
     */
    public static final DefaultSendHook INSTANCE = new DefaultSendHook();

    /**
     * 发送前在包体中设置消息ID
     */
    @Override
    public void beforeSend(SendRequest request, String msgId) {
        putId(msgId, request.body);
    }

    public final void putId(String id, JSONObject body) {
        // If the body has no "b" object, the id is not written and nothing is reported.
        JSONObject inner = body.optJSONObject("b");
        if (inner != null) {
            try {
                inner.put("id", id);
            } catch (JSONException unexpected) {
                throw new RuntimeException("impossible", unexpected);
            }
        }
    }

    /**
     * 用SEQ做标记
     */
    @Override
    public boolean isSameChannel(Packet request, Packet response) {
        return request.seq != null && response.seq != null && request.seq.unsignedValue() == response.seq.unsignedValue();
    }
}
