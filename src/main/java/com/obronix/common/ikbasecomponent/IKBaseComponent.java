/*
 * Lifecycle component reporting priority 2100 whose hooks, apart from an empty beforeAppCreate,
 * only forward to the LifecycleComponent interface defaults, so it adds no behaviour of its own.
 */
package com.obronix.common.ikbasecomponent;

import android.app.Application;
import android.content.Context;

import lib.core.framework.component.LifecycleComponent;

public class IKBaseComponent implements LifecycleComponent {

    @Override
    public void onEvent(String event, Object... obj) {
        LifecycleComponent.super.onEvent(event, obj);
    }

    @Override
    public void attachBaseContext(Context context) {
        LifecycleComponent.super.attachBaseContext(context);
    }

    @Override
    public void beforeAppCreate(Application application) {

    }

    @Override
    public void afterAppCreate(Application application) {
        LifecycleComponent.super.afterAppCreate(application);
    }

    @Override
    public void onLowMemory() {
        LifecycleComponent.super.onLowMemory();
    }

    @Override
    public void onRelease() {
        LifecycleComponent.super.onRelease();
    }

    @Override
    public void onTerminate() {
        LifecycleComponent.super.onTerminate();
    }

    /**
     * Fixed at 2100; NetworkComponent returns 1900.
     */
    @Override
    public short getPriority() {
        return 2100;
    }
}
