package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's messenger between the app and the Dart side. Messages cross it as values
 * of the standard codec's types, not as bytes.
 */
public interface BinaryMessenger {

    /** Sets (or, with null, clears) the handler of the calls the Dart side makes on a channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a method call or a stream event from the app to the Dart side; reply may be null. */
    void send(String channel, MethodCall message, MethodChannel.Result reply);
}
