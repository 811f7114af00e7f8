/*
 * This stub has only put and get; Flutter's cache also has contains, remove and clear.
 */
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Flutter's process-wide cache of pre-warmed engines. */
public class FlutterEngineCache {
    private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();

    private final Map<String, FlutterEngine> engines = new HashMap<>();

    public static FlutterEngineCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String engineId, FlutterEngine engine) {
        if (engine != null) {
            engines.put(engineId, engine);
        } else {
            engines.remove(engineId);
        }
    }

    public synchronized FlutterEngine get(String engineId) {
        return engines.get(engineId);
    }
}
