/*
 * Drives the app as a line-by-line session. A custom runner starts the stub servers inside the
 * sandbox, and the device grants the manifest's normal permissions before the application's
 * onCreate. The single test then builds the main activity, wraps the cached Flutter engine in a
 * DartSide and reads standard input until it ends. Each line is split into at most three words and
 * dispatched by run, which either acts for the device, a server or a push vendor, or forwards a
 * channel call to the engine. After every line, observe reports new notifications, toasts and
 * started activities, all through one synchronized print.
 */
package dart;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.huawei.hms.push.RemoteMessage;
import com.teldelio.blackcat.activity.MainActivity;
import com.wellara.luban.comm.push.platform.huawei.HuaWeiMessageService;
import com.wellara.luban.comm.push.platform.huawei.HuaWeiPushDispatcher;
import com.wellara.luban.comm.push.platform.jpush.JPushMessageReceiver2;
import com.wellara.luban.comm.push.platform.mi.MiMessageReceiver;
import com.wellara.luban.comm.push.platform.oppo.OppoPushDispatcher0;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.android.internal.RoboMonitoringInstrumentation;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import stubs.appserver.AppServer;

/**
 * The start command. It starts the replacement servers, runs the app in Robolectric as Android
 * would (BaseApp from the manifest, then MainActivity on the cached engine), then plays the Dart
 * side from standard input, one call a line: {@code <channel> <method> [<JSON arguments>]}. Each
 * answer is printed on its own line, and so is every call or event the app sends to Dart, each
 * notification it posts, each toast and each activity it starts, as they come. The README lists
 * the other lines it takes (the servers', the vendor push SDKs' and the system's part).
 */
@RunWith(Console.Runner.class)
public class Console {
    /**
     * serializeNulls keeps null values visible in printed maps instead of dropping them, and
     * disableHtmlEscaping prints characters such as < = & literally rather than as unicode
     * escapes.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /**
     * Writes straight to the process's standard output descriptor in UTF-8 with autoflush, so each
     * line leaves at once, whatever System.out has been redirected to.
     */
    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

    /** Android's normal permissions among those an app commonly asks for: granted at install. */
    private static final List<String> NORMAL_PERMISSIONS = Arrays.asList(Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK,
            Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.FOREGROUND_SERVICE);

    /**
     * Starts the replacement servers in the app's sandbox before Robolectric creates the app, on a
     * device that has installed the app as Android does.
     */
    public static class Runner extends RobolectricTestRunner {
        /**
         * Binds Device as the environment class, so Robolectric sets up each sandbox through
         * Device instead of its default environment.
         */
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass, defaultInjector().bind(AndroidSandbox.TestEnvironmentSpec.class,
                    new AndroidSandbox.TestEnvironmentSpec(Device.class)).build());
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            // AppServer is loaded through the sandbox's class loader and its static start is
            // invoked by reflection, so the servers use the same instrumented Android classes as
            // the app; doing it before super.beforeTest puts them up before the application is
            // created.
            sandbox.bootstrappedClass(AppServer.class).getMethod("start").invoke(null);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    /** Robolectric's Android, which grants no permission unasked: here the app has its manifest's normal ones before it starts. */
    public static class Device extends AndroidTestEnvironment {
        public Device(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
                ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] lifecyclePlugins) {
            super(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins);
        }

        @Override
        protected Instrumentation pickInstrumentation() {
            return new RoboMonitoringInstrumentation() {
                @Override
                public void callApplicationOnCreate(Application app) {
                    try {
                        // The manifest's requested permissions; the field is null when none are
                        // requested, which the loop treats as an empty array.
                        String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(),
                                PackageManager.GET_PERMISSIONS).requestedPermissions;
                        for (String permission : requested == null ? new String[0] : requested) {
                            if (NORMAL_PERMISSIONS.contains(permission)) {
                                // Only permissions that are both requested and listed in
                                // NORMAL_PERMISSIONS are granted; any other requested permission
                                // stays ungranted.
                                shadowOf(app).grantPermissions(permission);
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                    // Granting comes before the real onCreate so the application's startup code
                    // already sees the permissions.
                    super.callApplicationOnCreate(app);
                }
            };
        }
    }

    public static void main(String[] args) {
        // Runs this class under JUnit from a plain main and turns the result into the exit status:
        // 0 when the session test passed, 1 otherwise.
        System.exit(JUnitCore.runClasses(Console.class).wasSuccessful() ? 0 : 1);
    }

    private Application app;
    private DartSide dart;
    /**
     * How many entries of the shadow's notification and toast lists observe has already printed,
     * so each call prints only entries past these counts.
     */
    private int notificationsSeen;
    private int toastsSeen;
    /**
     * Keeps a reference to each service started by the service command.
     */
    private final List<Service> services = new ArrayList<>();
    /**
     * Controller of the one MainActivity, used by background and foreground to move it through its
     * lifecycle.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // From here on runLooper advances the main looper's clock by the real time elapsed, so
        // delayed posts fire as they would on a device.
        DartSide.followRealTime();
        // The device has WeChat: the WeChat stand-in answers its auth requests.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // The device's memory and storage are this machine's.
        Map<String, Long> meminfo = new HashMap<>();
        // Each line splits on an optional colon plus whitespace: 'MemTotal:   16384 kB' yields
        // MemTotal and 16384, stored as 16384 * 1024 = 16777216 bytes, and the unit word is
        // ignored.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            String[] field = line.split(":?\\s+");
            meminfo.put(field[0], Long.parseLong(field[1]) * 1024);
        }
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = meminfo.get("MemTotal");
        memory.availMem = meminfo.get("MemAvailable");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // Each count is a byte size divided by ShadowStatFs.BLOCK_SIZE and narrowed to int, so
        // StatFs queries on the external storage directory report this machine's disk.
        ShadowStatFs.registerStats(storage, (int) (storage.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (storage.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (storage.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        // setup takes the activity through creation, start and resume, as a launch would.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Looked up only after the activity has been set up; the DartSide constructor then
        // installs itself as the executor's Dart handler, so calls the app sends toward Dart reach
        // the listener below.
        FlutterEngine engine = FlutterEngineCache.getInstance().get("cache_engine");
        dart = new DartSide(engine);
        // Stream messages print as 'event <channel> <json>', and likewise for error and
        // endOfStream; any other method prints as 'invoke <channel> <method> <json>', e.g. invoke
        // ch open {"id":1}.
        dart.setListener(message -> print(("event".equals(message.method) || "error".equals(message.method)
                || "endOfStream".equals(message.method) ? message.method + " " + message.channel
                : "invoke " + message.channel + " " + message.method) + " " + GSON.toJson(message.arguments)));
        // Reports whatever startup showed or started before announcing readiness.
        observe();
        print("started");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reads until standard input ends; the test then returns and the process exits through
        // main.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are comments in the input and are skipped.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                // The limit of 3 keeps the third word whole, so JSON containing spaces survives:
                // 'ch m {"a": 1}' gives ch, m and {"a": 1}.
                run(line.split("\\s+", 3));
            } catch (Throwable e) {
                // Any failure, including a DartSide timeout or a malformed command, is printed,
                // and the loop continues with the next line.
                print("uncaught " + e);
            }
            // Runs after every line, whether or not it failed, so the command's effects appear
            // right after its own output.
            observe();
        }
    }

    private void run(String[] parts) throws Exception {
        // The third word, or null when the line has fewer than three.
        String rest = parts.length > 2 ? parts[2] : null;
        switch (parts[0]) {
            case "wait":
                // wait <ms> keeps the looper and observe running for that many real milliseconds,
                // so timers and background work are reported as they happen.
                long end = System.currentTimeMillis() + Long.parseLong(parts[1]);
                while (System.currentTimeMillis() < end) {
                    DartSide.runLooper();
                    observe();
                }
                return;
            case "server":
                server(parts[1], rest);
                return;
            case "vendor":
                // rest holds '<what> <text>'; a missing text becomes the empty string.
                String[] vendor = rest.split("\\s+", 2);
                vendor(parts[1], vendor[0], vendor.length > 1 ? vendor[1] : "");
                return;
            case "background":
            case "foreground":
                // As the Home key and the launcher would: the activity stops or comes back, and the
                // process's importance follows.
                boolean background = parts[0].equals("background");
                if (background) {
                    // Pause then stop, and restart then resume, are the lifecycle orders for
                    // leaving and returning to a visible activity.
                    main.pause().stop();
                } else {
                    main.restart().resume();
                }
                ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                        app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
                process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                        : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                // The process list is replaced by this single entry, so importance queries report
                // cached in the background and foreground otherwise.
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
                // Lets callbacks posted by the lifecycle change run before the next command.
                DartSide.runLooper();
                return;
            case "notification":
                List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                // Sends the content intent of the notification with the index observe printed, or
                // of the last one when no index is given; the activity it starts is opened by the
                // observe that follows.
                all.get(rest == null ? all.size() - 1 : Integer.parseInt(rest)).contentIntent.send();
                return;
            case "service":
                // Creates the named service and delivers one start command with flags 0 and start
                // id 1; a class that is not a Service fails the asSubclass cast.
                services.add(Robolectric.buildService(Class.forName(parts[1]).asSubclass(Service.class)).create().startCommand(0, 1).get());
                DartSide.runLooper();
                return;
            case "overlay":
                // Prints one line per window root that holds at least one switch or text view with
                // an id.
                for (View root : overlays()) {
                    String texts = texts(root);
                    if (!texts.isEmpty()) {
                        print("overlay " + texts.trim());
                    }
                }
                return;
            case "click":
                for (View root : overlays()) {
                    // The id is resolved by its resource name in the app's package; each window
                    // root holding a view with that id gets a click, and other roots are skipped.
                    View view = root.findViewById(app.getResources().getIdentifier(parts[1], "id", app.getPackageName()));
                    if (view != null) {
                        view.performClick();
                    }
                }
                DartSide.runLooper();
                return;
            default:
                // Arguments are converted to the types Flutter's codec delivers, so the plugin
                // sees Integer, Long, Double, HashMap or ArrayList as it would for a Dart call.
                Object arguments = parts.length > 2 ? toValue(JsonParser.parseString(parts[2])) : null;
                // Blocks while running the looper until the reply arrives, or until DartSide's
                // timeout throws.
                DartSide.Reply reply = dart.call(parts[0], parts[1], arguments);
                if ("success".equals(reply.kind)) {
                    print("success " + GSON.toJson(reply.value));
                } else if ("error".equals(reply.kind)) {
                    // An error reply prints its code, message and details as JSON, e.g. 'error BAD
                    // oops null'.
                    print("error " + reply.code + " " + reply.message + " " + GSON.toJson(reply.details));
                } else {
                    print("notImplemented");
                }
        }
    }

    /**
     * The servers' part: {@code server publish <channel> <json>}, {@code server push <uid> <json>
     * [urgent]}, {@code server im <from uid> <to uid> <text>} (another user's private message).
     */
    private void server(String action, String rest) throws Exception {
        // args[0] is the channel or uid; args[1] is the rest of the line.
        String[] args = rest.split("\\s+", 2);
        if (action.equals("publish")) {
            AppServer.start().conn.publish(args[0], new JSONObject(args[1]));
        } else if (action.equals("im")) {
            // For im, args[0] is the sender, and args[1] splits into the receiving uid and the
            // message text, which may contain spaces.
            String[] message = args[1].split("\\s+", 2);
            AppServer.start().im.receive(Long.parseLong(args[0]), 1, Long.parseLong(message[0]), message[1]);
        } else {
            String json = args[1].trim();
            // A trailing ' urgent' word marks the push as urgent and is cut before parsing:
            // '{"a":1} urgent' gives urgent = true and the JSON {"a":1}.
            boolean urgent = json.endsWith(" urgent");
            if (urgent) {
                json = json.substring(0, json.length() - " urgent".length());
            }
            AppServer.start().conn.push(Long.parseLong(args[0]), new JSONObject(json), urgent);
        }
        // Lets whatever the server delivered run on the main looper before the command's output
        // ends.
        DartSide.runLooper();
    }

    /** The vendor push SDKs' calls into the app: {@code vendor <mi|huawei|jpush|oppo> <message|click|token> <text>}. */
    private void vendor(String vendor, String what, String text) {
        // Dispatches on the vendor and action joined by one space; an unsupported pair throws, and
        // the input loop prints it as uncaught.
        switch (vendor + " " + what) {
            case "mi message":
            case "mi click":
                // Message and click build the same object with the text as its content and differ
                // only in which receiver callback gets it.
                MiPushMessage message = new MiPushMessage();
                message.setContent(text);
                if (what.equals("message")) {
                    new MiMessageReceiver().onReceivePassThroughMessage(app, message);
                } else {
                    new MiMessageReceiver().onNotificationMessageClicked(app, message);
                }
                break;
            case "mi token":
                // A token arrives as the result of a register command whose single argument is the
                // token text.
                MiPushCommandMessage registered = new MiPushCommandMessage();
                registered.setCommand("register");
                registered.setCommandArguments(Collections.singletonList(text));
                new MiMessageReceiver().onReceiveRegisterResult(app, registered);
                break;
            case "huawei message":
                Bundle data = new Bundle();
                data.putString("data", text);
                // setupService creates the service through its lifecycle before the message is
                // delivered; the text travels in the bundle under the key data.
                Robolectric.setupService(HuaWeiMessageService.class).onMessageReceived(new RemoteMessage(data));
                break;
            case "huawei click":
                // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK. The
                // component carries the app's package name, so observe builds the dispatcher
                // activity with this intent and its data extra.
                app.startActivity(new Intent(app, HuaWeiPushDispatcher.class).putExtra("data", text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "huawei token":
                Robolectric.setupService(HuaWeiMessageService.class).onNewToken(text);
                break;
            case "jpush message":
                CustomMessage custom = new CustomMessage();
                custom.message = text;
                new JPushMessageReceiver2().onMessage(app, custom);
                break;
            case "jpush click":
                NotificationMessage opened = new NotificationMessage();
                // The text is passed as the notification's extras string.
                opened.notificationExtras = text;
                new JPushMessageReceiver2().onNotifyMessageOpened(app, opened);
                break;
            case "jpush token":
                new JPushMessageReceiver2().onRegister(app, text);
                break;
            case "oppo click":
                app.startActivity(new Intent(app, OppoPushDispatcher0.class).putExtra("data", text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            default:
                throw new IllegalArgumentException("unknown: vendor " + vendor + " " + what);
        }
        // Runs what the receivers posted before the command returns.
        DartSide.runLooper();
    }

    /** Prints what the app showed or started since the last look, and opens the activities it started. */
    private void observe() {
        // Prints notifications added since the last call as 'notification <index> <title>:
        // <text>'; the index is the one the notification command takes.
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (; notificationsSeen < notifications.size(); notificationsSeen++) {
            Notification n = notifications.get(notificationsSeen);
            print("notification " + notificationsSeen + " " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // The toast's text is read by reflection from the field named text on its shadow.
            print("toast " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
        }
        // Drains every recorded activity start; an intent without a component is printed whole.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            print("activity " + (intent.getComponent() == null ? intent : intent.getComponent().getClassName()));
            // Only activities in the app's own package are opened, and MainActivity is skipped
            // because the one built in run already stands for it.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())
                    && !intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                try {
                    // The started intent is handed to the new activity so it sees the extras the
                    // starter put in.
                    Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                    DartSide.runLooper();
                } catch (ClassNotFoundException e) {
                    print("uncaught " + e);
                }
            }
        }
    }

    private List<View> overlays() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The root views the window manager shadow recorded as added, which is where windows added
        // outside an activity's layout appear.
        return windows.getViews();
    }

    /** The overlay's text views and switches as id=text. */
    private String texts(View view) {
        StringBuilder out = new StringBuilder();
        // CompoundButton is tested first because it is itself a TextView; a switch prints as id=on
        // or id=off.
        if (view instanceof CompoundButton) {
            out.append(app.getResources().getResourceEntryName(view.getId())).append('=').append(((CompoundButton) view).isChecked() ? "on" : "off").append(' ');
        } else if (view instanceof TextView && view.getId() != View.NO_ID) {
            // Text views without an id are left out; others print as id=text plus a space, e.g.
            // 'title=Hello ', which is why the caller trims.
            out.append(app.getResources().getResourceEntryName(view.getId())).append('=').append(((TextView) view).getText()).append(' ');
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void print(String line) {
        // Lines come from both the input loop and the DartSide listener, which may run on another
        // thread; the lock keeps each line whole.
        synchronized (OUT) {
            OUT.println(line);
        }
    }

    /** JSON as Flutter's codec delivers Dart values: int as Integer or Long, double, HashMap, ArrayList. */
    private static Object toValue(JsonElement element) {
        if (element.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                map.put(entry.getKey(), toValue(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) element) {
                list.add(toValue(item));
            }
            return list;
        }
        if (element.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String text = primitive.getAsString();
            // A decimal point or an exponent makes a Double, so 1.0 and 1e3 become Double even
            // though their values are whole.
            if (text.contains(".") || text.contains("e") || text.contains("E")) {
                return primitive.getAsDouble();
            }
            long value = primitive.getAsLong();
            // A whole number becomes Integer when it survives an int round trip: 3 gives Integer
            // 3, while 3000000000 casts to -1294967296, differs, and stays Long.
            return value == (int) value ? (Object) (int) value : (Object) value;
        }
        return primitive.getAsString();
    }
}
