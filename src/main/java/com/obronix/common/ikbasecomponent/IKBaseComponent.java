package com.obronix.common.ikbasecomponent;

import android.app.Application;
import android.content.Context;

import lib.core.framework.component.LifecycleComponent;
import lib.core.framework.component.LifecycleComponentDefaults;

/**
 * A lifecycle component that only forwards to the default behaviour and does nothing before app
 * creation.
 */
public class IKBaseComponent implements LifecycleComponent {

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

    @Override
    public short getPriority() {
        // Priority value used for ordering among components. NetworkComponent uses 1900.
        return 2100;
    }
}
