/*
 * A Flutter plugin that registers the "inke_push_with_uploader" channel and handles only
 * "connect". That call starts PushService and replies "success". onAttachedToEngine must run
 * before any call, because the channel is lateinit.
 */
package inke.push

import inke.PushService
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** InkePushPlugin */
class InkePushPlugin : FlutterPlugin, MethodCallHandler {

    private lateinit var channel: MethodChannel

    fun startPush() {
        PushService.startPush()
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "inke_push_with_uploader")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "connect") {
            startPush()
            // The reply is sent only after startPush returns, so an exception from it leaves the
            // call unanswered.
            result.success("success")
        } else {
            // Every method name other than "connect" is reported as not implemented.
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; the channel object stays assigned.
        channel.setMethodCallHandler(null)
    }
}
