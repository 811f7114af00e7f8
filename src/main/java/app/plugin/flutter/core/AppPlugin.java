/*
 * Registers the app's Flutter plugins when this plugin is attached to an engine. It reaches the
 * engine's registry through the binding and adds a new instance of each plugin in a fixed order.
 */
package app.plugin.flutter.core;

import analytics.AnalyticsPlugin;
import app.flutter.WechatPlugin;
import app.flutter.bridge.user.UserPlugin;
import app.plugin.im.flutter.NvwaImPlugin;
import app.push.flutter.LubanCommPlugin;
import app.uploader.InkeUploaderPlugin;
import env.EnvPlugin;
import inke.push.InkePushPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import log.LogPlugin;
import nvwa.serviceinfo.NvwaServiceInfoPlugin;
import wt.deviceinfo.DeviceInfoPlugin;
import wt.imagekit.WtImagekitPlugin;

/**
 * The app's plugin: attached to the engine, it adds the app's Flutter plugins to it.
 */
public class AppPlugin implements FlutterPlugin {

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // Each attach creates new plugin instances, so every engine that attaches this plugin gets
        // its own set.
        PluginRegistry plugins = binding.getFlutterEngine().getPlugins();
        plugins.add(new LogPlugin());
        plugins.add(new EnvPlugin());
        plugins.add(new AnalyticsPlugin());
        plugins.add(new NvwaServiceInfoPlugin());
        plugins.add(new DeviceInfoPlugin());
        plugins.add(new WtImagekitPlugin());
        plugins.add(new InkeUploaderPlugin());
        plugins.add(new UserPlugin());
        plugins.add(new WechatPlugin());
        plugins.add(new NvwaImPlugin());
        plugins.add(new LubanCommPlugin());
        plugins.add(new InkePushPlugin());
    }

    /**
     * Nothing is removed here, so the plugins added on attach are left as they are.
     */
    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }
}
