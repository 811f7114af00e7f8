package com.teldelio.blackcat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obronix.common.baselibcomponent.framework.legacy.SubComponentDispatcher;
import com.quavatro.ingkee.obmemex.environment.IKEnvironment;

import app.luban.config.SdkInitializer;
import push.PushFacade;
import app.common.push.PushManager;
import obmemex.ObmeMexFacade;

import io.flutter.app.FlutterApplication;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class BaseApp extends FlutterApplication {

    static {
        // 在主线程 Looper 上创建 Handler
        new Handler(Looper.getMainLooper());
    }

    @Override
    public void attachBaseContext(Context base) {
        // ObmeMexFacade.init runs here, before onCreate, so the later ObmeMexFacade.getServiceUrl
        // and getEnvironment calls read initialized values.
        super.attachBaseContext(base);

        // 初始化环境配置 (尽早执行)
        ObmeMexFacade.init(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The app's components (network service, context holder) start with the app.
        SubComponentDispatcher.dispatchInitEvent(this);

        FlutterEngine flutterEngine = new FlutterEngine(this);
        // The key "cache_engine" must match the one MainActivity reads in provideFlutterEngine, or
        // that lookup returns null.
        FlutterEngineCache.getInstance().put("cache_engine", flutterEngine);
        String host = ObmeMexFacade.getServiceUrl();
        Log.d("BaseApp", "serviceInfoHost = " + host);

        // The host comes from the environment config, so the SDK points at the service URL chosen
        // by ObmeMexFacade.
        SdkInitializer.getInstance().initBeforeAppCreated(this, host);
        PushManager.getInstance().init();
        //开启调试
        if (ObmeMexFacade.getEnvironment() == IKEnvironment.QA) {
            PushFacade.getInstance().setLogEnabled(true);
        }
    }
}
