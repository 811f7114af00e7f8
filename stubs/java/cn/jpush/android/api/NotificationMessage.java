package cn.jpush.android.api;

/**
 * Stand-in for the JPush SDK's notification message: the extras the sender attached, as JSON.
 */
public class NotificationMessage {
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{notificationExtras=" + notificationExtras + '}';
    }
}
