/*
 * Hosts the Flutter UI on the engine BaseApp puts in FlutterEngineCache, registers AppPlugin on it
 * and keeps it alive past this activity; ReportHelper is initialized before the activity's own
 * setup.
 */
package com.teldelio.blackcat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.plugin.flutter.core.AppPlugin;
import app.report.core.ReportHelper;
import nvwa.context.AppContext;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class MainActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // 注册flutter 插件
        flutterEngine.getPlugins().add(new AppPlugin());
    }

    @Override
    public boolean shouldDestroyEngineWithHost() {
        // Returning false leaves the cached engine running when this activity is destroyed, so a
        // later MainActivity reuses it.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ReportHelper.init(AppContext.getContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the newest intent, not the launching one.
        setIntent(intent);
    }

    @Override
    public FlutterEngine provideFlutterEngine(Context context) {
        // The key must match the one BaseApp uses when caching the engine.
        return FlutterEngineCache.getInstance().get("cache_engine");
    }
}
