package lib.core.framework.component;

import android.app.Application;
import android.content.Context;

/**
 * What a LifecycleComponent does in a step it has nothing for: nothing.
 */
public final class LifecycleComponentDefaults {

    private LifecycleComponentDefaults() {
    }

    public static void onEvent(LifecycleComponent component, String event, Object... obj) {
    }

    public static void attachBaseContext(LifecycleComponent component, Context context) {
    }

    public static void afterAppCreate(LifecycleComponent component, Application application) {
    }

    public static void onLowMemory(LifecycleComponent component) {
    }

    public static void onRelease(LifecycleComponent component) {
    }

    public static void onTerminate(LifecycleComponent component) {
    }
}
