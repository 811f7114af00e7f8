/*
 * A singleton enum that holds the component list. install fills and sorts the list once; then
 * attachBaseContext, beforeAppCreate and afterAppCreate each pass their call to the components in
 * list order. Every method is synchronized, so the list and flags change only under the enum's
 * lock.
 */
package com.obronix.common.baselibcomponent.framework;

import android.app.Application;
import android.content.Context;

import com.obronix.common.ikbasecomponent.IKBaseComponent;
import com.obronix.common.network.NetworkComponent;
import com.obronix.common.newimcomponent.NewImComponent;
import com.obronix.common.pickle.PickleComponent;
import com.obronix.common.user.UserComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.core.framework.component.LifecycleComponent;

/**
 * Creates the app's components and takes them through the start, highest priority first. Each
 * step runs once however often SubComponentDispatcher dispatches, so every SDK that starts them
 * may do so.
 */
public enum NvwaSubComponentsManager {
    INSTANCE;

    private final List<LifecycleComponent> components = new ArrayList<>();
    private boolean attached;
    private boolean created;
    private boolean started;

    public synchronized void install(Context context) {
        // install must run before the lifecycle steps. A step called earlier walks an empty list
        // yet sets its flag, so it never reaches the components.
        if (!components.isEmpty()) {
            return;
        }
        components.addAll(Arrays.asList(new IKBaseComponent(), new NetworkComponent(), new PickleComponent(), new UserComponent(),
                new NewImComponent()));
        // Sorts by descending priority, because b is compared to a: priorities 1 and 5 end as 5
        // then 1. List.sort is stable, so equal priorities keep the order they were added in.
        components.sort((a, b) -> Short.compare(b.getPriority(), a.getPriority()));
    }

    public synchronized void attachBaseContext(Context context) {
        if (attached) {
            return;
        }
        // The flag is set before the loop, so a repeat call made from inside a component's
        // callback returns at once instead of recursing through the reentrant lock.
        attached = true;
        for (LifecycleComponent component : components) {
            component.attachBaseContext(context);
        }
    }

    public synchronized void beforeAppCreate(Application application) {
        if (created) {
            return;
        }
        created = true;
        for (LifecycleComponent component : components) {
            component.beforeAppCreate(application);
        }
    }

    public synchronized void afterAppCreate(Application application) {
        if (started) {
            return;
        }
        started = true;
        for (LifecycleComponent component : components) {
            component.afterAppCreate(application);
        }
    }
}
