/*
 * A Flutter plugin that answers device queries on "wtutils/device_info": SIM presence, total and
 * available RAM, and total and available external storage. The memory figures come from
 * ActivityManager.MemoryInfo and the storage figures from StatFs on the external storage
 * directory, all in bytes. Each call reads fresh values; nothing is cached. The application
 * context is stored in onAttachedToEngine and is required by the memory and SIM queries.
 */
package wt.deviceinfo

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** DeviceInfoPlugin */
@Suppress("DEPRECATION")
class DeviceInfoPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel : MethodChannel
    private lateinit var context: Context

    fun getMemTotal(): Long {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        // getMemoryInfo fills the passed object in place; totalMem is read from it afterwards.
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo.totalMem
    }

    fun getMemAvailable(): Long {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        // availMem is the memory the system reports as available, not free memory only.
        return memoryInfo.availMem
    }

    fun getStorageTotal(): Long {
        val path = Environment.getExternalStorageDirectory().path
        val stat = StatFs(path)
        val blockCount = stat.blockCountLong
        val blockSize = stat.blockSizeLong
        // Total bytes is block count times block size, for example 1,000,000 blocks of 4096 bytes
        // gives 4,096,000,000.
        return blockCount*blockSize
    }

    fun getStorageAvailable(): Long {
        val path = Environment.getExternalStorageDirectory().path
        val stat = StatFs(path)
        // availableBlocksLong counts only blocks usable by apps, so this can be lower than the
        // free block count.
        val blockCount = stat.availableBlocksLong
        val blockSize = stat.blockSizeLong
        return blockCount*blockSize
    }

    fun hasSimCard(): Boolean {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simState = tm.simState
        // Any state other than absent or unknown counts as a SIM, including locked or not-ready
        // states.
        return simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        context = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "wtutils/device_info")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "hasSIMCard" -> {
                result.success(hasSimCard())
            }
            "getMemTotal" -> {
                result.success(getMemTotal())
            }
            "getMemUnused" -> {
                // The channel name "getMemUnused" maps to available memory, not to total minus
                // used.
                result.success(getMemAvailable())
            }
            "getStorageTotal" -> {
                result.success(getStorageTotal())
            }
            "getStorageUnused" -> {
                // "getStorageUnused" is answered with the available byte count computed above.
                result.success(getStorageAvailable())
            }
            else -> {
                result.notImplemented()
            }
        }

    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
