package lib.core.framework.component;

import android.app.Application;
import android.content.Context;

/**
 * A part of the app that follows the Application's start: NvwaSubComponentsManager calls
 * attachBaseContext, beforeAppCreate and afterAppCreate on each installed component, highest
 * priority first. The default methods are what a component does in a step it has nothing for:
 * nothing.
 */
public interface LifecycleComponent {

    default void onEvent(String event, Object... obj) {
    }

    default void attachBaseContext(Context context) {
    }

    /**
     * The one step every component must implement. The others default to nothing.
     */
    void beforeAppCreate(Application application);

    default void afterAppCreate(Application application) {
    }

    default void onLowMemory() {
    }

    default void onRelease() {
    }

    default void onTerminate() {
    }

    /**
     * Higher values run earlier, since the manager goes highest priority first.
     */
    short getPriority();
}
