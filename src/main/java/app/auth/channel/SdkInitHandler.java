/*
 * Initializes the user SDK when Flutter asks, then sets up SmAntiFraud if its class loads and
 * reports its device id through AtomManager. Last, it forwards the SDK's login-state events to
 * Flutter as authEventCallback calls over the stored MethodChannel. State is kept across calls:
 * firstRun records whether SmAntiFraud has been created yet, and statusListener is built once and
 * reused.
 */
package app.auth.channel;

import android.content.Context;

import com.ishumei.smantifraud.SmAntiFraud;
import com.quavatro.ingkee.atom.AtomManager;
import com.obronix.common.network.api.NetworkCommonStorage;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.nvwa_user.core.UserStatusEvent;

import app.user.flutter.FlutterUserSdk;
import lib.sdk.common.user.listener.LoginStateListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class SdkInitHandler implements MethodHandler {
    public Context context;
    /**
     * Target for event pushes; each listener callback skips sending when this is null.
     */
    public MethodChannel channel;
    public LoginStateListener statusListener;
    /**
     * True until SmAntiFraud has been created once; it is passed to setFirst, so only the first
     * creation by this handler is flagged as first.
     */
    public boolean firstRun = true;

    public SdkInitHandler(Context context, MethodChannel channel) {
        this.context = context;
        this.channel = channel;
    }

    /**
     * Does nothing when the SmAntiFraud class cannot be loaded, and firstRun then stays unchanged.
     * Otherwise it creates the SDK with the app key from NetworkCommonStorage and submits a report
     * that carries the resulting device id.
     */
    public final void initSmAntiFraud() {
        if (isSmAntiFraudAvailable()) {
            SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
            option.setOrganization("YOUR_SHUMEI_ORGANIZATION");
            option.setAppId(NetworkCommonStorage.getAppKey());
            option.setFirst(firstRun);
            SmAntiFraud.create(context, option);
            AtomManager.AtomReport report = AtomManager.getInstance().newReport();
            report.setSmId(SmAntiFraud.getDeviceId());
            report.submit();
            // Cleared only after creation and the report, so any later init call passes
            // setFirst(false).
            firstRun = false;
        }
    }

    /**
     * Builds the listener on the first call only, but registers it with FlutterUserSdk on every
     * call.
     */
    public final void registerStatusListener() {
        if (statusListener == null) {
            statusListener = new LoginStateListener() {
                @Override
                public void onBeforeLogout() {
                    if (channel != null) {
                        Map<String, Object> map = new HashMap<>();
                        // The event is sent as the enum's ordinal, so reordering UserStatusEvent
                        // changes the integers Dart receives; the other four callbacks follow the
                        // same pattern.
                        map.put("event", UserStatusEvent.beforeLogout.ordinal());
                        channel.invokeMethod("authEventCallback", FlutterResponse.success(map));
                    }
                }

                @Override
                public void onSessionExpired() {
                    if (channel != null) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("event", UserStatusEvent.sessionExpired.ordinal());
                        channel.invokeMethod("authEventCallback", FlutterResponse.success(map));
                    }
                }

                @Override
                public void onBeforeLogin() {
                    if (channel != null) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("event", UserStatusEvent.beforeLogin.ordinal());
                        channel.invokeMethod("authEventCallback", FlutterResponse.success(map));
                    }
                }

                @Override
                public void onAfterLogout() {
                    if (channel != null) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("event", UserStatusEvent.afterLogout.ordinal());
                        channel.invokeMethod("authEventCallback", FlutterResponse.success(map));
                    }
                }

                @Override
                public void onAfterLogin() {
                    if (channel != null) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("event", UserStatusEvent.afterLogin.ordinal());
                        channel.invokeMethod("authEventCallback", FlutterResponse.success(map));
                    }
                }
            };
        }
        FlutterUserSdk.getInstance().registerUserStatusListener(statusListener);
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        FlutterUserSdk.getInstance().init(context);
        initSmAntiFraud();
        registerStatusListener();
        result.success(FlutterResponse.success());
    }

    /**
     * Returns true when Class.forName loads the SmAntiFraud class, and false when it throws
     * ClassNotFoundException.
     */
    public final boolean isSmAntiFraudAvailable() {
        boolean isAvailable;
        try {
            Class<?> clazz = Class.forName("com.ishumei.smantifraud.SmAntiFraud");
            isAvailable = clazz != null;
        } catch (ClassNotFoundException e) {
            isAvailable = false;
        }
        return isAvailable;
    }
}
