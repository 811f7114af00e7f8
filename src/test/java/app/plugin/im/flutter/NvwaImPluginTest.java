package app.plugin.im.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.quavatro.ingkee.atom.AtomManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dart.DartSide;
import io.flutter.embedding.engine.FlutterEngine;
import start.AppStart;

/**
 * The IM jobs through the IM plugin, as Dart calls them. The SDK, its database and the app
 * server live for the whole test run, so each test talks in a conversation of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NvwaImPluginTest {
    static final String IM = NvwaImPlugin.CHANNEL;
    static final long ME = 1001;

    DartSide dart;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.serviceInfo(app);
        // the user SDK's part: the session the app's requests carry
        AtomManager.getInstance().getModel().userSession = new String[]{String.valueOf(ME), "session"};
        FlutterEngine engine = new FlutterEngine(app);
        engine.getPlugins().add(new NvwaImPlugin());
        dart = new DartSide(engine);
        assertEquals(0, code(call("init", null)));
        assertEquals(0, code(call("login", args("uid", ME, "user_model", args("nick", "me")))));
    }

    static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    Object call(String method, Object arguments) {
        DartSide.Reply reply = dart.call(IM, method, arguments);
        assertTrue(method + ": " + reply, reply.ok());
        return reply.value;
    }

    static int code(Object result) {
        return ((Number) ((Map<?, ?>) result).get("code")).intValue();
    }

    static Map<?, ?> data(Object result) {
        return (Map<?, ?>) ((Map<?, ?>) result).get("data");
    }

    /** The next sendMsgCallback event's payload. */
    Map<?, ?> sendEvent() {
        return (Map<?, ?>) dart.await(IM, "sendMsgCallback").arguments;
    }

    @Test
    public void imStartsLogsInAndRegistersContentTypes() {
        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", null));
        assertEquals(0, code(call("registerContentType", args("content_type", Arrays.asList(40, 41)))));
        assertEquals(-1, code(call("registerContentType", args("content_type", Collections.emptyList()))));
        assertEquals(0, code(call("release", null)));
        assertEquals(0, code(call("logout", null)));
        assertEquals("notImplemented", dart.call(IM, "noSuchMethod", null).kind);
    }

    @Test
    public void aPrivateTextIsSentAndThenListed() {
        long friend = 2001;
        assertEquals(0, code(call("sendPrivateTextMessage", args("message_tag", 7, "content", "hello",
                "sender_info", args("uid", ME, "nick", "me"), "receiver_info", args("uid", friend, "nick", "friend")))));
        Map<?, ?> sending = sendEvent();
        assertEquals(0, code(sending));
        assertEquals(7, ((Number) data(sending).get("message_tag")).intValue());
        Map<?, ?> sent = sendEvent();
        Map<?, ?> message = (Map<?, ?>) data(sent).get("message");
        assertEquals(0, code(sent));
        assertTrue(message.toString(), ((Number) message.get("msg_id")).longValue() > 0);

        Object list = call("getChatMessageList", args("target_id", friend, "conversation_type", 1));
        List<?> messages = (List<?>) data(list).get("message_list");
        assertEquals(1, messages.size());
        assertEquals("hello", ((Map<?, ?>) ((Map<?, ?>) messages.get(0)).get("content")).get("content"));
    }
}
