/*
 * Lifecycle component that sets up networking in beforeAppCreate: it registers one
 * NetworkServiceImpl as the NvwaNetworkService provider, initializes it with the application, then
 * builds an OkHttpClient and hands it, with the application, to NetworkConfig.init. The other
 * hooks are empty or forward to the interface defaults.
 */
package com.obronix.common.network;

import android.app.Application;
import android.content.Context;

import com.wellara.core.framework.IKFramework;
import com.obronix.common.network.api.NvwaNetworkService;

import secure.SecureSignInterceptor;
import app.network.request.NetworkConfig;

import app.threadpool.ThreadPools;
import lib.core.framework.component.LifecycleComponent;
import lib.core.framework.service.ServiceProvider;
import nvwa.network.NetworkServiceImpl;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class NetworkComponent implements LifecycleComponent {
    @Override
    public void onEvent(String event, Object... obj) {
        LifecycleComponent.super.onEvent(event, obj);
    }

    @Override
    public void attachBaseContext(Context context) {
    }

    @Override
    public void beforeAppCreate(final Application application) {

        final NvwaNetworkService service = new NetworkServiceImpl();
        // The provider returns the one instance created above, so every lookup shares it.
        IKFramework.getInstance().registerService(NvwaNetworkService.class, new ServiceProvider<NvwaNetworkService>() {
            @Override
            public NvwaNetworkService provide() {
                return service;
            }
        });

        service.init(application);

        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        // Requests run on the executor from ThreadPools.executorSupplier instead of OkHttp's
        // default dispatcher pool.
        okHttpBuilder.dispatcher(new Dispatcher(ThreadPools.executorSupplier.get()));
        // Connects time out after 10 s; reads and writes after 20 s each.
        okHttpBuilder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
        okHttpBuilder.writeTimeout(20000L, TimeUnit.MILLISECONDS);
        okHttpBuilder.readTimeout(20000L, TimeUnit.MILLISECONDS);

        // Added as an application interceptor, so it sees every call made through this client.
        okHttpBuilder.addInterceptor(new SecureSignInterceptor(application));
        NetworkConfig.init(okHttpBuilder.build(), application);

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

    @Override
    public short getPriority() {
        return 1900;
    }
}
