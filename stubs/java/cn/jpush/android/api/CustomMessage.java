package cn.jpush.android.api;

/**
 * Stand-in for the JPush SDK's custom (pass-through) message: its text and its extra field.
 */
public class CustomMessage {
    public String message;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{message=" + message + ", extra=" + extra + '}';
    }
}
