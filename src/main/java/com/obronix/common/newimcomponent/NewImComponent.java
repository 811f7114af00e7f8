/*
 * Registers the IM service and the Flutter IM service with IKFramework before the application is
 * created, each wrapped in its provider, and stores the application as the IM environment's
 * context. The priority is a fixed 1600, and both static wrap methods return their argument
 * unchanged.
 */
package com.obronix.common.newimcomponent;

import android.app.Application;

import com.wellara.core.framework.IKFramework;
import com.obronix.common.ikbasecomponent.IKBaseComponent;
import com.obronix.common.newimcomponent.api.NvwaImService;
import com.obronix.common.newimcomponent.api.flutter.ImFlutterServiceImpl;
import com.obronix.common.newimcomponent.api.flutter.NvwaImFlutterService;

import app.im.sdk.AppEnv;
import app.im.sdk.FlutterImProvider;
import app.im.sdk.ImServiceProvider;
import app.im.api.ImServiceImpl;
import lib.framework.core.service.ServiceProviders;

@Deprecated
public class NewImComponent extends IKBaseComponent {

    @Override
    public short getPriority() {
        return 1600;
    }

    @Override
    public void beforeAppCreate(Application application) {
        // The base component's setup runs before any service is registered.
        super.beforeAppCreate(application);
        //系统的 IM 注册
        ImServiceImpl imService = new ImServiceImpl();
        // Registered under the interface type, so callers look it up by NvwaImService.class.
        IKFramework.getInstance().registerService(NvwaImService.class, ServiceProviders.of(new ImServiceProvider(imService)));

        ImFlutterServiceImpl imFlutterService = new ImFlutterServiceImpl();
        IKFramework.getInstance().registerService(NvwaImFlutterService.class, ServiceProviders.of(new FlutterImProvider(imFlutterService)));
        AppEnv.getInstance().setContext(application);
    }

    public static NvwaImService wrapImService(NvwaImService instance) {
        return instance;
    }

    public static NvwaImFlutterService wrapImFlutterService(NvwaImFlutterService instance) {
        return instance;
    }

}
