package com.obronix.common.baselibcomponent.framework;

import android.app.Application;
import android.content.Context;

import lib.core.framework.component.LifecycleComponent;
import lib.core.framework.component.LifecycleComponentDefaults;

/**
 * Base of the SDK components NvwaSubComponentsManager starts: every step does nothing until a
 * component overrides it.
 */
public abstract class NvwaSdkComponent implements LifecycleComponent {

    @Override
    public void onEvent(String event, Object... obj) {
        LifecycleComponentDefaults.onEvent(this, event, obj);
    }

    @Override
    public void attachBaseContext(Context context) {
        LifecycleComponentDefaults.attachBaseContext(this, context);
    }

    @Override
    public void beforeAppCreate(Application application) {
    }

    @Override
    public void afterAppCreate(Application application) {
        LifecycleComponentDefaults.afterAppCreate(this, application);
    }

    @Override
    public void onLowMemory() {
        LifecycleComponentDefaults.onLowMemory(this);
    }

    @Override
    public void onRelease() {
        LifecycleComponentDefaults.onRelease(this);
    }

    @Override
    public void onTerminate() {
        LifecycleComponentDefaults.onTerminate(this);
    }
}
