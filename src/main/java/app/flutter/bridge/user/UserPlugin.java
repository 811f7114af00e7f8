/*
 * Binds the Flutter user method channel to the shared MethodRouter. Attaching creates the channel,
 * makes this plugin its call handler and gives the router the binding and channel. Every incoming
 * call is then passed to the router to dispatch.
 */
package app.flutter.bridge.user;

import app.flutter.bridge.user.router.MethodRouter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Flutter plugin for the user method channel
 */
public class UserPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public MethodChannel channel = null;
    /**
     * The router is a process-wide singleton, so every plugin instance shares one handler table.
     */
    public MethodRouter router = MethodRouter.getInstance();

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        this.channel = new MethodChannel(binding.getBinaryMessenger(), "com.wellara.nvwa/nvwa_user");
        this.channel.setMethodCallHandler(this);

        // Must run after the channel is created, because the router keeps the channel and hands it
        // to handlers when it registers them.
        this.router.attach(binding, channel);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Only stops calls from arriving. The router keeps its handlers and the references to the
        // old context and channel.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Every reply, including replies for unknown methods, is produced by the router's handler.
        this.router.dispatch(call, result);
    }
}
