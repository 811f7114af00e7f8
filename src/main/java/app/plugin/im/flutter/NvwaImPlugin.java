package app.plugin.im.flutter;

import im.flutter.channel.ChatMessagePlugin;
import im.flutter.channel.ImMethodHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Flutter plugin for the IM method channel: the SDK calls of ImMethodHandler and the chat calls of
 * ChatMessagePlugin share one router, and their events go back to Dart on the same channel.
 */
public class NvwaImPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public static final String CHANNEL = "com.wellara.nvwa/nvwa_im";

    public MethodChannel channel;
    public MethodRouter router;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // The name must match the Dart MethodChannel exactly, or calls never arrive.
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
        // Events go to the same channel the calls come in on.
        EventDispatcher.getInstance().attach(channel);

        // A new router for each attach, so handlers from an earlier engine are not reused.
        router = new MethodRouter();
        new ImMethodHandler(router).register(binding.getApplicationContext());
        new ChatMessagePlugin(router).registerHandlers();
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        // Passes this plugin's channel, so the dispatcher is cleared only if this plugin still
        // owns it.
        EventDispatcher.getInstance().detach(channel);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        router.dispatch(call, result);
    }
}
