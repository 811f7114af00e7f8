package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.push.RemoteMessage;
import com.quavatro.ingkee.atom.AtomManager;
import com.wellara.luban.comm.push.platform.huawei.HuaWeiMessageService;
import com.wellara.luban.comm.push.platform.huawei.HuaWeiPushDispatcher;
import com.wellara.luban.comm.push.platform.inke.InkePushDispatcher;
import com.wellara.luban.comm.push.platform.jpush.JPushMessageReceiver2;
import com.wellara.luban.comm.push.platform.mi.MiMessageReceiver;
import com.wellara.luban.comm.push.platform.mi.MiPushDispatcher;
import com.wellara.luban.comm.push.platform.oppo.OppoPushDispatcher0;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import app.push.flutter.LubanCommPlugin;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import dart.DartSide;
import inke.push.InkePushPlugin;
import io.flutter.embedding.engine.FlutterEngine;
import start.PushStart;
import stubs.appserver.AppServer;
import stubs.connserver.ConnServer;

/**
 * Own push over the long connection, push start and vendor push, as the app joins them: BaseApp's
 * start, the plugins on an engine, and the vendor SDKs' calls into the receivers made as the SDKs
 * would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushTest {
    /**
     * Bounds every wait, whether for a Dart event, a server frame or a condition.
     */
    private static final long WAIT = DartSide.TIMEOUT_MS;

    private Application app;
    private AppServer server;
    private DartSide dart;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start();
        PushStart.start(app);
        FlutterEngine engine = new FlutterEngine(app);
        engine.getPlugins().add(new LubanCommPlugin());
        engine.getPlugins().add(new InkePushPlugin());
        dart = new DartSide(engine);
    }

    @After
    public void tearDown() {
        PushStart.stop();
    }

    /**
     * Starts the long connection for a user as Dart would, with the uid sent as a string. The JSON
     * reply must carry errcode 0, and the reply text is shown when it does not.
     */
    private void start(long uid) throws Exception {
        DartSide.Reply started = dart.call("luban_comm", "start", Collections.singletonMap("uid", String.valueOf(uid)));
        assertEquals(started.toString(), 0, new JSONObject((String) started.value).getInt("errcode"));
    }

    /** Listens on the two push EventChannels, with notification clicks forwarded live. */
    private void listen() {
        dart.call("inke_push_channel_passthrough", "listen", null);
        dart.call("inke_push_channel_notification", "listen", null);
        dart.call("luban_comm", "config", null);
    }

    /**
     * Blocks for the next "event" message Dart receives on the channel, then parses its arguments
     * as JSON.
     */
    private JSONObject next(String channel) throws Exception {
        return new JSONObject((String) dart.await(channel, "event").arguments);
    }

    private static String message(String taskId) throws Exception {
        return new JSONObject().put("taskid", taskId).put("link", "app://" + taskId).toString();
    }

    /** Opens the activity as the system would for the intent, and runs what it posts. */
    private static void open(Class<? extends Activity> activity, Intent intent) {
        Robolectric.buildActivity(activity, intent).setup();
        DartSide.runLooper();
    }

    /**
     * Puts the message in the "data" extra, where the dispatcher activities in these tests read
     * it.
     */
    private static Intent data(String data) {
        return new Intent().putExtra("data", data);
    }

    /**
     * Polls the condition, running the looper between tries, until it holds or WAIT passes. The
     * final check fails the test on timeout.
     */
    private static void within(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            DartSide.runLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String smid() {
        return AtomManager.getInstance().getModel().getSmId();
    }

    @Test
    public void ownPushIsAckedPassedThroughOrShownAndItsClickReachesDart() throws Exception {
        // Only the passthrough channel listens here, so the later notification click finds no
        // listener yet.
        dart.call("inke_push_channel_passthrough", "listen", null);
        start(30001);

        // in the foreground an urgent push is acked, then passed through
        JSONObject urgent = new JSONObject().put("taskid", "t30a").put("needack", true)
                .put("body", new JSONObject().put("payload", message("t30a")));
        // needack makes the app acknowledge. The server's PUSH_ACK frame carries the task id in
        // the first entry of bus_buf.
        server.conn.push(30001, urgent, true);
        ConnServer.Frame ack = server.conn.await(ConnServer.PUSH_ACK, WAIT);
        assertEquals("t30a", new JSONObject(ack.text).getJSONArray("bus_buf").getJSONObject(0).getString("taskid"));
        assertEquals("app://t30a", next("inke_push_channel_passthrough").getString("link"));

        // in the background a push with an alert is shown
        ActivityManager.RunningAppProcessInfo cached = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        cached.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(cached));
        JSONObject alert = new JSONObject().put("title", "Title").put("body", "Body");
        server.conn.push(30001, new JSONObject().put("taskid", "t30b").put("body", new JSONObject()
                .put("aps", new JSONObject().put("alert", alert)).put("channel_id", "push").put("payload", message("t30b"))), false);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification appears asynchronously, so the test waits for it.
        within(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));

        // the click that starts the app is kept until Dart listens
        open(InkePushDispatcher.class, shadowOf(shown.contentIntent).getSavedIntent());
        dart.call("inke_push_channel_notification", "listen", null);
        assertEquals("app://t30b", next("inke_push_channel_notification").getString("link"));
    }

    @Test
    public void connectUploadsTheDevicesPushTokens() {
        // The token is unique, so a value left by an earlier test cannot satisfy the check.
        String token = "hw-" + System.nanoTime();
        HuaWeiMessageService.token = token;
        assertEquals("success", dart.call("inke_push_with_uploader", "connect", null).value);
        // connect uploads the token with no user started, and the register files it for this
        // device under 8.
        within(() -> token.equals(server.pushRegister.tokensOfDevice(smid()).get(8)));
    }

    @Test
    public void miPassThroughClickAndToken() throws Exception {
        // listen also calls config, which forwards clicks live, so each click reaches Dart at
        // once.
        listen();
        start(32001);
        MiMessageReceiver receiver = new MiMessageReceiver();
        MiPushMessage message = new MiPushMessage();
        message.setContent(message("t32mi"));

        // A pass-through message goes straight to the passthrough channel.
        receiver.onReceivePassThroughMessage(app, message);
        assertEquals("app://t32mi", next("inke_push_channel_passthrough").getString("link"));

        // A click starts MiPushDispatcher instead of calling Dart. Opening that activity delivers
        // the link on the notification channel.
        receiver.onNotificationMessageClicked(app, message);
        Intent dispatch = shadowOf(app).getNextStartedActivity();
        assertEquals(MiPushDispatcher.class.getName(), dispatch.getComponent().getClassName());
        open(MiPushDispatcher.class, dispatch);
        assertEquals("app://t32mi", next("inke_push_channel_notification").getString("link"));

        // A "register" command result whose argument is the token is uploaded for the started user
        // and this device.
        MiPushCommandMessage registered = new MiPushCommandMessage();
        registered.setCommand("register");
        registered.setCommandArguments(Collections.singletonList("mi-token"));
        receiver.onReceiveRegisterResult(app, registered);
        within(() -> "mi-token".equals(server.pushRegister.tokensOfUser(32001, smid()).get(3)));
    }

    @Test
    public void huaweiPassThroughClickAndToken() throws Exception {
        listen();
        start(32002);
        HuaWeiMessageService service = Robolectric.setupService(HuaWeiMessageService.class);
        Bundle data = new Bundle();
        data.putString("data", message("t32hw"));

        // The bundle's "data" entry is the message itself.
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals("app://t32hw", next("inke_push_channel_passthrough").getString("link"));

        open(HuaWeiPushDispatcher.class, data(message("t32hw-click")));
        assertEquals("app://t32hw-click", next("inke_push_channel_notification").getString("link"));

        // A new token is uploaded twice, once for the user and once for the device.
        service.onNewToken("hw-token");
        within(() -> "hw-token".equals(server.pushRegister.tokensOfUser(32002, smid()).get(8)));
        within(() -> "hw-token".equals(server.pushRegister.tokensOfDevice(smid()).get(8)));
    }

    @Test
    public void jpushPassThroughClickAndTokenUntilLogoutUnbinds() throws Exception {
        listen();
        start(32003);
        JPushMessageReceiver2 receiver = new JPushMessageReceiver2();
        CustomMessage custom = new CustomMessage();
        custom.message = message("t32jp");

        receiver.onMessage(app, custom);
        assertEquals("app://t32jp", next("inke_push_channel_passthrough").getString("link"));

        NotificationMessage opened = new NotificationMessage();
        opened.notificationExtras = message("t32jp-click");
        // A JPush open reaches the notification channel directly, with no activity opened.
        receiver.onNotifyMessageOpened(app, opened);
        assertEquals("app://t32jp-click", next("inke_push_channel_notification").getString("link"));

        // OppoPushDispatcher0 reads its message from the same "data" extra.
        open(OppoPushDispatcher0.class, data(message("t32oppo-click")));
        assertEquals("app://t32oppo-click", next("inke_push_channel_notification").getString("link"));

        receiver.onRegister(app, "jp-token");
        within(() -> "jp-token".equals(server.pushRegister.tokensOfUser(32003, smid()).get(2)));
        // Stopping with unbindpush must reply errcode 0, and the user's tokens must then disappear
        // from the register.
        DartSide.Reply stopped = dart.call("luban_comm", "stop", Collections.singletonMap("unbindpush", true));
        assertEquals(0, new JSONObject((String) stopped.value).getInt("errcode"));
        within(() -> server.pushRegister.tokensOfUser(32003, smid()).isEmpty());
    }
}
