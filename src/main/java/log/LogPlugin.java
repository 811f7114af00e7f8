/*
 * Bridges the "inke_log" Flutter channel to IKLog. "init" builds an IKLogConfig from whichever
 * keys the caller supplied and starts IKLog with the application found by reflection, since this
 * plugin keeps no context. "getLogPath" needs a prior "init", because it reads IKLog's stored
 * config. The single-letter methods "v", "i", "d", "w" and "e" each send the argument's string
 * form to the IKLog level of the same letter, answering true when logged and false when no
 * argument was given.
 */
package log;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.logger.config.IKLogConfig;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.lang.reflect.Method;

public class LogPlugin implements FlutterPlugin, MethodCallHandler {
    /// Channel between Flutter and the native side; its handler is set on attach
    /// and cleared when the plugin is detached from the Flutter Engine
    public MethodChannel channel;

    /**
     * The only source of the Application here: ActivityThread.currentApplication via reflection,
     * returning null if the class or method cannot be reached or the call yields nothing.
     */
    public final Application getApplication() {
        // Obtain the current application via reflection
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method m = activityThread.getMethod("currentApplication");
            // A null argument array is accepted for a method with no parameters, and the null
            // target works because the method is static.
            Application app = (Application) m.invoke(null, null);

            if (null != app) {
                return app;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_log");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        switch (call.method) {
            case "init":
                // Without any arguments no config is built and an error with code "-1" is
                // returned.
                if (call.arguments != null) {
                    IKLogConfig config = new IKLogConfig();
                    // Each field is set only when its key is present, so absent keys keep whatever
                    // value IKLogConfig holds after construction.
                    if (call.argument("bizName") != null) {
                        config.bizName = call.argument("bizName");
                    }
                    if (call.argument("cachePath") != null) {
                        config.cachePath = call.argument("cachePath");
                    }
                    if (call.argument("logPath") != null) {
                        config.logPath = call.argument("logPath");
                    }
                    if (call.argument("logLevel") != null) {
                        // Cast directly to Integer, so a Dart int too large for 32 bits, which
                        // arrives as a Long, would not fit this cast.
                        config.logLevel = (Integer) call.argument("logLevel");
                    }
                    if (call.argument("namePrefix") != null) {
                        config.namePreFix = call.argument("namePrefix");
                    }
                    if (call.argument("showLog") != null) {
                        config.showLog = (Boolean) call.argument("showLog");
                    }
                    if (call.argument("maxLogSize") != null) {
                        // Read through Number so either an Integer or a Long works: 10485760
                        // arrives as an Integer and becomes 10485760L.
                        config.maxLogSize = ((Number) call.argument("maxLogSize")).longValue();
                    }
                    // The application may be null here if the reflective lookup failed; the third
                    // argument is passed as null.
                    IKLog.init(getApplication(), config, null);
                    result.success(true);
                } else {
                    result.error(String.valueOf(-1), "arguments can not be null!", "arguments can not be null!");
                }
                break;
            case "getPlatformVersion":
                result.success("Android " + Build.VERSION.RELEASE);
                break;
            case "getLogPath":
                // A null config means IKLog was never initialised, which is reported as error
                // "-1".
                if (IKLog.getLoggerConfig() != null) {
                    if (!TextUtils.isEmpty(IKLog.getLoggerConfig().logPath)) {
                        result.success(IKLog.getLoggerConfig().logPath);
                    } else {
                        // With no configured path the answer is the app's files directory plus
                        // "/log", for example "<files dir>/log"; the File is turned into its path
                        // text by string concatenation.
                        result.success(getApplication().getFilesDir() + "/log");
                    }
                } else {
                    result.error(String.valueOf(-1), "You should init IKLog first!", "You should init IKLog first!");
                }
                break;
            case "v":
                if (call.arguments != null) {
                    // The argument is logged by its toString form: a string as is, a map as text
                    // such as "{a=1}".
                    IKLog.v(call.arguments.toString());
                    result.success(true);
                } else {
                    // A call with no argument logs nothing and answers false rather than an error.
                    result.success(false);
                }
                break;
            case "i":
                if (call.arguments != null) {
                    IKLog.i(call.arguments.toString());
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "d":
                if (call.arguments != null) {
                    IKLog.d(call.arguments.toString());
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "w":
                if (call.arguments != null) {
                    IKLog.w(call.arguments.toString());
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "e":
                if (call.arguments != null) {
                    IKLog.e(call.arguments.toString());
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            default:
                // Any other method name, including unknown log levels, is reported as not
                // implemented.
                result.notImplemented();
        }
    }
}
