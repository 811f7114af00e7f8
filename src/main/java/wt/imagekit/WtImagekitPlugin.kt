/*
 * A Flutter plugin on the "wt_imagekit" channel whose only handled call, "getPlatformVersion",
 * replies with the Android release string. The channel is lateinit, so onAttachedToEngine must run
 * before any call arrives.
 */
package wt.imagekit

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** WtImagekitPlugin */
class WtImagekitPlugin : FlutterPlugin, MethodCallHandler {

    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "wt_imagekit")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "getPlatformVersion") {
            // The reply has the form "Android 13" when the release string is "13".
            result.success("Android ${android.os.Build.VERSION.RELEASE}")
        } else {
            // Any other method name is reported as not implemented.
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Detaching only removes the handler; the channel itself is not reset.
        channel.setMethodCallHandler(null)
    }
}
