/*
 * Runs the app's real start-up under Robolectric without an application override in @Config, so
 * the manifest's application class starts first. The test checks that start-up has cached a
 * FlutterEngine under "cache_engine" before any activity exists. It then builds MainActivity
 * through its lifecycle and checks that the activity uses that same engine, with AppPlugin and a
 * fixed list of twelve plugins registered. A final channel call proves the engine answers on
 * inke_log.
 */
package com.teldelio.blackcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.teldelio.blackcat.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.flutter.WechatPlugin;
import app.flutter.bridge.user.UserPlugin;
import app.plugin.flutter.core.AppPlugin;
import app.plugin.im.flutter.NvwaImPlugin;
import app.push.flutter.LubanCommPlugin;
import app.uploader.InkeUploaderPlugin;
import analytics.AnalyticsPlugin;
import dart.DartSide;
import env.EnvPlugin;
import inke.push.InkePushPlugin;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import log.LogPlugin;
import nvwa.context.AppContext;
import nvwa.serviceinfo.NvwaServiceInfoPlugin;
import wt.deviceinfo.DeviceInfoPlugin;
import wt.imagekit.WtImagekitPlugin;

/** The start as Android runs it: BaseApp from the manifest, then MainActivity on the cached engine. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void baseAppThenMainActivityPutTheAppsPluginsOnTheCachedEngine() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApp);
        assertNotNull(AppContext.getContext());
        // The engine must be in the cache before the activity exists; MainActivity is expected to
        // pick it up by this key.
        FlutterEngine engine = FlutterEngineCache.getInstance().get("cache_engine");
        assertNotNull(engine);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Same instance, not a new engine: the plugins are registered on the cached one.
        assertSame(engine, activity.getFlutterEngine());
        assertTrue(engine.getPlugins().has(AppPlugin.class));
        Class<?>[] plugins = {LogPlugin.class, EnvPlugin.class, AnalyticsPlugin.class, NvwaServiceInfoPlugin.class,
                DeviceInfoPlugin.class, WtImagekitPlugin.class, InkeUploaderPlugin.class, UserPlugin.class,
                WechatPlugin.class, NvwaImPlugin.class, LubanCommPlugin.class, InkePushPlugin.class};
        for (Class<?> plugin : plugins) {
            // asSubclass throws if a listed class is not a FlutterPlugin, which fails the test as
            // surely as a missing plugin.
            assertTrue(plugin.getName(), engine.getPlugins().has(plugin.asSubclass(FlutterPlugin.class)));
        }

        DartSide dart = new DartSide(engine);
        // A reply on inke_log shows the log plugin's channel is reachable through the cached
        // engine.
        assertEquals("Android 15", dart.call("inke_log", "getPlatformVersion", null).value);
    }
}
