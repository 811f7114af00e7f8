/*
 * Connects the "inke_env" channel to ObmeMexFacade in both directions. Dart calls read the current
 * environment, list the supported ones or request a switch. Facade change events are pushed back
 * to Dart through channel.invokeMethod. One listener instance is built in the constructor and
 * reused, so attach and detach can remove and add that same object. The channel must exist
 * whenever the listener is registered: attach creates the channel before adding the listener, and
 * detach removes the listener before clearing the channel.
 */
package env;

import android.os.Build;

import com.quavatro.ingkee.obmemex.environment.IKEnvironment;

import obmemex.ObmeMexFacade;
import obmemex.listener.EnvChangeListener;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Flutter plugin on the "inke_env" channel that reads and switches ObmeMexFacade environments and
 * forwards change events back to Dart.
 */
public class EnvPlugin implements FlutterPlugin, MethodCallHandler {
    /// Channel between Flutter and the native side; its handler is set on attach
    /// and cleared when the plugin is detached from the Flutter Engine
    public MethodChannel channel;
    /**
     * Created once, so the identity passed to removeListener always matches the one passed to
     * addListener.
     */
    public final EnvChangeListener envListener;

    public EnvPlugin() {
        envListener = createEnvListener();
    }

    public final void sendSupportEnvList(Result result) {
        Set<String> supportEnvList = ObmeMexFacade.getSupportedEnvs();
        // Copied into a List because Flutter's standard codec encodes lists but not sets; the
        // order follows the set's iteration order.
        List<String> envList = new ArrayList<>(supportEnvList);

        result.success(envList);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_env");
        channel.setMethodCallHandler(this);

        // The facade is initialised with the application context before the listener is attached
        // to it.
        ObmeMexFacade.init(flutterPluginBinding.getApplicationContext());
        // Removing first means re-attaching the same plugin instance leaves one registration,
        // whatever addListener does with duplicates.
        ObmeMexFacade.removeListener(envListener);
        ObmeMexFacade.addListener(envListener);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        // Removed before the channel goes, so a later environment change reaches no null channel.
        ObmeMexFacade.removeListener(envListener);
        channel = null;
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // A switch on a null String throws NullPointerException, so a null method name is answered
        // as not implemented first.
        if (call.method == null) {
            result.notImplemented();
        } else {
            switch (call.method) {
                case "getPlatformVersion":
                    result.success("Android " + Build.VERSION.RELEASE);
                    break;
                case "getCurrentEnv":
                    sendCurrentEnv(result);
                    break;
                case "switchEnv":
                    switchEnv(call, result);
                    break;
                case "supportEnvList":
                    sendSupportEnvList(result);
                    break;

                default:
                    result.notImplemented();
                    break;
            }
        }
    }

    public final void sendCurrentEnv(Result result) {
        IKEnvironment currentEnv = ObmeMexFacade.getEnvironment();
        result.success(currentEnv.getName());
    }

    public final void switchEnv(MethodCall call, Result result) {
        String env = call.argument("env");
        if (env == null) {
            // Missing "env" yields an error with an empty code and details and does not call the
            // facade.
            result.error("", "env字段不能为null", "");
        } else {
            ObmeMexFacade.switchEnvironment(IKEnvironment.get(env));
            // Success is reported once switchEnvironment returns; progress of the switch reaches
            // Dart separately through the listener's two callbacks.
            result.success(true);
        }
    }

    public final EnvChangeListener createEnvListener() {
        return new EnvChangeListener() {
            @Override
            public void onEnvironmentChanged(IKEnvironment currentEnv, IKEnvironment upcomingEnv) {
                Map<String, String> data = new HashMap<>();
                data.put("currentEnv", currentEnv.getName());
                data.put("upcomingEnv", upcomingEnv.getName());
                // Sends both environment names, keyed "currentEnv" and "upcomingEnv", before the
                // change takes place.
                channel.invokeMethod("invokeOnIntendingCallbacks", data);
            }

            @Override
            public void onEnvironmentReady(IKEnvironment currentEnv) {
                Map<String, String> data = new HashMap<>();
                data.put("currentEnv", currentEnv.getName());
                // Sends only the name of the environment that is now ready.
                channel.invokeMethod("invokeOnFinishedCallbacks", data);
            }
        };
    }


}
