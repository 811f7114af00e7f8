package com.wellara.core.framework;

import android.content.Context;

import com.quavatro.ingkee.base.utils.app.debug.DebugUtils;

import java.util.concurrent.ConcurrentHashMap;

import lib.core.framework.service.ServiceProvider;

/**
 * The process-wide registry of services that components register and other code looks up, and the
 * app context the components were started with.
 */
public final class IKFramework {
    private static final IKFramework instance = new IKFramework();

    /**
     * Keyed by the service's class. Concurrent, so components may register while other code looks
     * services up.
     */
    private final ConcurrentHashMap<Class<?>, ServiceProvider<?>> providers = new ConcurrentHashMap<>();
    private volatile Context appContext;

    public static IKFramework getInstance() {
        return instance;
    }

    /**
     * Null until the context is set.
     */
    public Context getAppContext() {
        return appContext;
    }

    /**
     * Set once by SubComponentDispatcher before the components start.
     */
    private void setContext(Context context) {
        appContext = context;
    }

    /**
     * A later registration of the same service replaces the earlier one.
     */
    public <T> void registerService(Class<T> service, ServiceProvider<T> provider) {
        providers.put(service, provider);
    }

    /**
     * Null when no component registered the service.
     */
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> service) {
        // The cast holds because registerService pairs each class with a provider of the same
        // type.
        ServiceProvider<T> provider = (ServiceProvider<T>) providers.get(service);
        // provide runs on every lookup; the provider decides whether the object is shared.
        return provider == null ? null : provider.provide();
    }

    public boolean isDebuggable() {
        // False before the app context is set.
        return appContext != null && DebugUtils.isDebug(appContext);
    }
}
