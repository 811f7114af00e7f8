package net.ralvatia.dispatch;

import org.json.JSONObject;

/**
 * 通过订阅mediator获得的callback
 * <p>
 * 或者通过addListener获得的callback
 */
public interface MessageListener {
    /**
     * 消息更新的地方
     *
     * @param message message
     */
    void onMessage(JSONObject message);
}
