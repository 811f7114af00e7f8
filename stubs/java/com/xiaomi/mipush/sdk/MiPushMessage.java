package com.xiaomi.mipush.sdk;

/**
 * Stand-in for a MiPush message as the SDK hands it to the receiver: its content.
 */
public class MiPushMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + '}';
    }
}
