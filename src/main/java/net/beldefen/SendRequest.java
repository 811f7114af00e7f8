/*
 * Holds a send request: channel, JSON body, callback, message id and timeout in seconds. Its
 * builder supplies the defaults: 3 seconds, ConnCallback.empty and a generated id.
 */
package net.beldefen;

import com.wellara.luban.comm.api.ConnCallback;
import com.wellara.luban.comm.conn.core.uint.UInt16;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 发送请求
 */
public class SendRequest {
    public final JSONObject body;
    public final UInt16 channelId;
    /**
     * Not final, unlike the other fields, and volatile, so a replacement is seen by other threads.
     */
    public volatile ConnCallback callback;
    public final String msgId;
    /**
     * In seconds; MessageSender sets no timeout timer when this is 0 or less.
     */
    public final int timeout;


    public SendRequest(UInt16 channelId, JSONObject body, ConnCallback callback, String msgId, int timeout, boolean good, int retry, int delay) {
        this.body = body;
        this.channelId = channelId;
        this.callback = callback;
        this.msgId = msgId;
        this.timeout = timeout;
    }

    public static SendRequestBuilder newBuilder(UInt16 channelId, JSONObject body) {
        return new SendRequestBuilder(channelId, body);
    }

    public static class SendRequestBuilder {
        public final UInt16 channelId;
        public final JSONObject body;
        public String msgIdValue;
        public int timeoutSeconds;
        public ConnCallback callback;
        // 没用到的字段
        public boolean flag = false;
        public int retries = 3;
        public int priority = 1;


        /**
         * Static, so every builder draws from one counter and ids stay distinct until the int
         * wraps.
         */
        public static final AtomicInteger idCounter = new AtomicInteger(0);

        public final String newMsgId() {
            int mid = idCounter.getAndIncrement();
            // The first id is "conn-msg-0". Past Integer.MAX_VALUE the counter wraps and ids
            // continue from "conn-msg--2147483648".
            return "conn-msg-" + mid;
        }

        public SendRequestBuilder(UInt16 channelId, JSONObject body) {
            this.timeoutSeconds = 3;
            this.callback = ConnCallback.empty;
            // Each builder starts with a non-empty id. Unless the public field is overwritten,
            // built requests take MessageSender's reply-matching path.
            this.msgIdValue = newMsgId();
            this.channelId = channelId;
            this.body = body;
        }

        public SendRequestBuilder setRetries(int retries) {
            this.retries = retries;
            return this;
        }

        public SendRequestBuilder setTimeout(int timeoutSeconds) {
            this.timeoutSeconds = timeoutSeconds;
            return this;
        }

        public SendRequestBuilder setCallback(ConnCallback callback) {
            this.callback = callback;
            return this;
        }

        public SendRequest build() {
            return new SendRequest(channelId, body, callback, msgIdValue, timeoutSeconds, flag, retries, priority);
        }

        public SendRequest.SendRequestBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }
    }
}
