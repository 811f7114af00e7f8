/*
 * A Flutter plugin that bridges the "nvwa_serviceinfo" channel to the ServiceInfoManager
 * singleton. It can report the platform version, look up a URL by key, return the manager's
 * configKey, initialise the manager and enable refreshing. "init" passes the application context,
 * a base URL and this plugin's GatedScheduler to the manager. "startRefresh" later opens that same
 * scheduler, so refresh work waits until both calls have happened. The context is only available
 * after onAttachedToEngine, so "init" must not arrive earlier.
 */
package nvwa.serviceinfo

import android.content.Context
import android.os.Build
import app.serviceinfo.ServiceInfoManager
import app.serviceinfo.callback.Scheduler.GatedScheduler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** NvwaServiceInfoPlugin */
class NvwaServiceInfoPlugin : FlutterPlugin, MethodCallHandler {

    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * One scheduler per plugin instance, shared by initService and startRefresh; it holds the gate
     * state between the two calls.
     */
    private val scheduler = GatedScheduler()

    private fun replyPlatformVersion(result: Result) {
        result.success("Android ${Build.VERSION.RELEASE}")
    }

    private fun replyUrl(call: MethodCall, result: Result) {
        // A missing "key" argument is looked up as the empty string rather than rejected.
        val key = call.argument<String>("key") ?: ""
        val url = ServiceInfoManager.getInstance().getValue(key)
        result.success(url)
    }

    private fun replyBaseUrl(call: MethodCall, result: Result) {
        val manager = ServiceInfoManager.getInstance()
        // Ignores the call's arguments and replies with configKey as held by the singleton.
        result.success(manager.configKey)
    }

    private fun initService(call: MethodCall, result: Result) {
        // A missing "baseUrl" is passed on as the empty string.
        val baseUrl = call.argument<String>("baseUrl") ?: ""
        ServiceInfoManager.getInstance().init(context, baseUrl, scheduler)
        // An empty string is the reply once init returns; it carries no status.
        result.success("")
    }

    private fun startRefresh(call: MethodCall, result: Result) {
        // Opens the gate; a refresh task already handed over by init starts at once.
        scheduler.setEnabled(true)
        result.success("")
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "nvwa_serviceinfo")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }


    override fun onMethodCall(call: MethodCall, result: Result) {
        when(call.method) {
            "getPlatformVersion" -> replyPlatformVersion(result)
            "getBaseUrl" -> replyBaseUrl(call, result)
            "getUrl" -> replyUrl(call, result)
            "init" -> initService(call, result)
            "startRefresh" -> startRefresh(call, result)
            else -> result.notImplemented()
        }
    }


    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
