package io.flutter.app;

import android.app.Application;

/**
 * Stand-in for the Flutter embedding's application class (the embedding is not served here): a
 * plain Application.
 */
public class FlutterApplication extends Application {
}
