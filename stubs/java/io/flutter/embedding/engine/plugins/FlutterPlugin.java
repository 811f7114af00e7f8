package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

/** Stand-in for the Flutter embedding's plugin interface. */
public interface FlutterPlugin {

    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    /** What a plugin is handed when it is attached to an engine. */
    class FlutterPluginBinding {
        private final Context applicationContext;
        private final FlutterEngine flutterEngine;

        /**
         * Flutter's binding also takes a messenger, texture and platform view registries and
         * assets; this one is built from a context and an engine only.
         */
        public FlutterPluginBinding(Context applicationContext, FlutterEngine flutterEngine) {
            this.applicationContext = applicationContext;
            this.flutterEngine = flutterEngine;
        }

        public Context getApplicationContext() {
            return applicationContext;
        }

        public BinaryMessenger getBinaryMessenger() {
            return flutterEngine.getDartExecutor();
        }

        public FlutterEngine getFlutterEngine() {
            return flutterEngine;
        }
    }
}
