package lib.core.framework.component;

import android.app.Application;
import android.content.Context;

/**
 * A part of the app that follows the Application's start: NvwaSubComponentsManager calls
 * attachBaseContext, beforeAppCreate and afterAppCreate on each installed component, highest
 * priority first.
 */
public interface LifecycleComponent {

    void onEvent(String event, Object... obj);

    void attachBaseContext(Context context);

    void beforeAppCreate(Application application);

    void afterAppCreate(Application application);

    void onLowMemory();

    void onRelease();

    void onTerminate();

    short getPriority();
}
