/*
 * Exercises the luban_comm method channel and the message EventChannel on a Flutter engine after
 * PushStart, against ConnServer, which records what the client sends (awaited by uid and kind) and
 * publishes to channels. Most methods answer with a JSON string holding errcode and responseMap,
 * which call parses. setUp only fetches the server, so a test may read server state before
 * startApp runs, and startApp must run before any channel call. nextChat skips EventChannel events
 * that carry no chat messages.
 */
package app.push.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dart.DartSide;
import io.flutter.embedding.engine.FlutterEngine;
import start.PushStart;
import stubs.appserver.AppServer;
import stubs.connserver.ConnServer;

/**
 * luban_comm and the message EventChannel as the app joins them: BaseApp's start, then the plugin
 * on an engine, against the replacement app and connection servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LubanCommPluginTest {
    /**
     * Server waits and polling loops use the same bound as DartSide's own waits.
     */
    private static final long WAIT = DartSide.TIMEOUT_MS;

    private Application app;
    private DartSide dart;
    private ConnServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start().conn;
    }

    @After
    public void tearDown() {
        PushStart.stop();
    }

    /**
     * Only LubanCommPlugin is attached; each call builds a new engine and DartSide.
     */
    private void attach() {
        FlutterEngine engine = new FlutterEngine(app);
        engine.getPlugins().add(new LubanCommPlugin());
        dart = new DartSide(engine);
    }

    /**
     * Push must start before the plugin is attached to the engine.
     */
    private void startApp() {
        PushStart.start(app);
        attach();
    }

    /** Calls luban_comm and reads its JSON reply. */
    private JSONObject call(String method, Object arguments) throws Exception {
        DartSide.Reply reply = dart.call("luban_comm", method, arguments);
        assertTrue(reply.toString(), reply.ok());
        return new JSONObject((String) reply.value);
    }

    private JSONObject start(long uid) throws Exception {
        // The uid travels as a string.
        JSONObject started = call("start", Collections.singletonMap("uid", String.valueOf(uid)));
        assertEquals(started.toString(), 0, started.getInt("errcode"));
        return started;
    }

    private static Map<String, Object> channel(String id) {
        return Collections.singletonMap("subscribeId", id);
    }

    /**
     * Builds {"b":{"ev":"chat"},"ms":[{"tp":"text","bd":{"text":text}}]}, the shape nextChat reads
     * back.
     */
    private static JSONObject chat(String text) throws Exception {
        return new JSONObject().put("b", new JSONObject().put("ev", "chat"))
                .put("ms", new JSONArray().put(new JSONObject().put("tp", "text").put("bd", new JSONObject().put("text", text))));
    }

    /** The text of the next chat message Dart gets on the message EventChannel. */
    private String nextChat() throws Exception {
        // Events without "ms" are skipped; the loop returns at the first one that has it, taking
        // the first entry's text.
        while (true) {
            JSONObject message = new JSONObject((String) dart.await("inke_connection_receive_message_channel", "event").arguments);
            if (message.has("ms")) {
                return message.getJSONArray("ms").getJSONObject(0).getJSONObject("bd").getString("text");
            }
        }
    }

    @Test
    public void startLogsInRefreshesTheAtomInfoAndStopCloses() throws Exception {
        startApp();
        long uid = 24001;
        // Not available before start is called, even though push is already started.
        assertEquals(false, dart.call("luban_comm", "isAvailable", null).value);

        JSONObject started = start(uid);
        assertTrue(started.getJSONObject("responseMap").getString("gid").startsWith("g"));
        // The LOGIN frame carries the uid, and its bus_buf.cv must begin with "BC".
        JSONObject login = new JSONObject(server.await(uid, ConnServer.LOGIN, WAIT).text);
        assertEquals(uid, login.getLong("uid"));
        assertEquals("BC", login.getJSONObject("bus_buf").getString("cv").substring(0, 2));
        assertEquals(true, dart.call("luban_comm", "isAvailable", null).value);

        // refreshAtomInfo answers an empty string and makes the client log in again, which the
        // next await checks.
        assertEquals("", dart.call("luban_comm", "refreshAtomInfo", null).value);
        assertEquals(uid, new JSONObject(server.await(uid, ConnServer.LOGIN, WAIT).text).getLong("uid"));

        JSONObject stopped = call("stop", Collections.singletonMap("unbindpush", false));
        assertEquals(0, stopped.getInt("errcode"));
        assertEquals(false, dart.call("luban_comm", "isAvailable", null).value);
        // Going offline on the server can lag behind the stop reply, so it runs the looper until
        // offline or WAIT has passed, then asserts.
        long end = System.currentTimeMillis() + WAIT;
        while (server.isOnline(uid) && System.currentTimeMillis() < end) {
            DartSide.runLooper();
        }
        assertFalse(server.isOnline(uid));
    }

    @Test
    public void theConfigIsFetchedAtTheStartAndFromTheUrlDartNames() throws Exception {
        // A snapshot taken before the app starts, so only requests made after startApp are
        // searched.
        List<String> requests = AppServer.start().connConfig.requests();
        startApp();
        start(25001);
        assertTrue(AppServer.start().connConfig.requests().subList(requests.size(), AppServer.start().connConfig.requests().size())
                .contains("/conn/config"));

        // Answers true at once while the fetch happens later, so the loop advances the main looper
        // 100 ms at a time until /conn/region2 is requested.
        assertEquals(true, dart.call("luban_comm", "refreshConfigUrl",
                Collections.singletonMap("configUrl", "http://127.0.0.1:18080/conn/region2")).value);
        long end = System.currentTimeMillis() + WAIT;
        while (!AppServer.start().connConfig.requests().contains("/conn/region2") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            DartSide.runLooper();
        }
        assertTrue(AppServer.start().connConfig.requests().contains("/conn/region2"));

        // config answers an empty string, and afterwards the push manager must report itself
        // enabled.
        assertEquals("", dart.call("luban_comm", "config", null).value);
        assertTrue(InkePushManager.getInstance().isEnabled());
    }

    @Test
    public void subscribeAndUnsubscribeAChannel() throws Exception {
        startApp();
        dart.call("inke_connection_receive_message_channel", "listen", null);
        start(26001);
        JSONObject subscribed = call("subscribe", channel("room-j26"));
        assertEquals(0, subscribed.getInt("errcode"));
        assertEquals("room-j26", subscribed.getJSONObject("responseMap").getString("id"));
        assertEquals("room-j26", new JSONObject(server.await(26001, ConnServer.SUBSCRIBE, WAIT).text).getJSONObject("bus_buf").getString("id"));
        // A second subscribe to the same id is refused with 3001, and so is a second unsubscribe
        // below.
        assertEquals(3001, call("subscribe", channel("room-j26")).getInt("errcode"));

        assertEquals(0, call("unsubscribe", channel("room-j26")).getInt("errcode"));
        assertEquals(3001, call("unsubscribe", channel("room-j26")).getInt("errcode"));
        assertEquals(0, call("subscribe", channel("room-j26b")).getInt("errcode"));
        // Both channels publish, but the first chat Dart sees must be from room-j26b, so the
        // unsubscribed channel is no longer delivered.
        server.publish("room-j26", chat("gone"));
        server.publish("room-j26b", chat("kept"));
        assertEquals("room-j26 is no longer sent", "kept", nextChat());
    }

    @Test
    public void sendMessageAnswersWithTheServersReply() throws Exception {
        startApp();
        start(27001);
        Map<String, Object> message = new HashMap<>();
        message.put("b", Collections.singletonMap("ev", "chat"));
        message.put("text", "hello");
        JSONObject sent = call("sendMessage", Collections.singletonMap("messageMap", message));

        assertEquals(0, sent.getInt("errcode"));
        JSONObject reply = sent.getJSONObject("responseMap");
        assertEquals(27001, reply.getLong("uid"));
        assertEquals("hello", reply.getJSONObject("bus_buf").getString("text"));
        assertTrue(reply.has("ts"));
        assertEquals("hello", new JSONObject(server.await(27001, ConnServer.SEND_MSG, WAIT).text).getJSONObject("bus_buf").getString("text"));
    }

    @Test
    public void syncHistoryBringsTheChannelsEarlierMessages() throws Exception {
        startApp();
        dart.call("inke_connection_receive_message_channel", "listen", null);
        start(28001);
        // Published before subscribing, so "before" is not delivered live; only syncHistory brings
        // it.
        server.publish("room-j28", chat("before"));
        assertEquals(0, call("subscribe", channel("room-j28")).getInt("errcode"));
        server.publish("room-j28", chat("after"));
        assertEquals("after", nextChat());

        assertEquals(0, call("syncHistory", channel("room-j28")).getInt("errcode"));
        // The HISTORY request names the channel in its header's liveid.
        assertEquals("room-j28", server.await(28001, ConnServer.HISTORY, WAIT).header.getString("liveid"));
        assertEquals("before", nextChat());
        server.publish("room-j28", chat("later"));
        // "after" was already delivered live, so the history must not resend it, and the next chat
        // is "later".
        assertEquals("what came is not sent twice", "later", nextChat());
    }

    @Test
    public void aSubscribedChannelsMessagesReachDart() throws Exception {
        startApp();
        dart.call("inke_connection_receive_message_channel", "listen", null);
        start(29001);
        assertEquals(0, call("subscribe", channel("room-j29")).getInt("errcode"));

        server.publish("room-j29", chat("hi"));
        assertEquals("hi", nextChat());
    }
}
