package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import app.flutter.WechatPlugin;
import app.flutter.bridge.user.UserPlugin;
import dart.DartSide;
import io.flutter.embedding.engine.FlutterEngine;
import stubs.appserver.AppServer;

/**
 * The user channels as the app joins them, for tests until the start does: BaseApp's part (server,
 * environment, service info), UserPlugin and WechatPlugin on an engine, Dart's init, and a logout
 * so that each test starts logged out.
 */
public final class UserApp {
    public static final String USER = "com.wellara.nvwa/nvwa_user";
    public static final String WX = "nvwa_user_wx";

    public final Application app = RuntimeEnvironment.getApplication();
    public final DartSide dart;

    public UserApp() {
        AppStart.serviceInfo(app);
        FlutterEngine engine = new FlutterEngine(app);
        engine.getPlugins().add(new UserPlugin());
        engine.getPlugins().add(new WechatPlugin());
        dart = new DartSide(engine);
        // init then logout, so each test starts logged out whatever an earlier test left.
        ok(USER, "init");
        ok(USER, "logout");
    }

    /** Calls method with arguments given as key, value, key, value... */
    public DartSide.Reply call(String channel, String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        // keyValues must have an even length, or this throws ArrayIndexOutOfBoundsException; each
        // key must be a String.
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        return dart.call(channel, method, args);
    }

    /** The envelope of a call that must succeed. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> envelope(DartSide.Reply reply) {
        // ok() covers only the channel call; the app's own result is the code inside the envelope.
        assertTrue(reply.toString(), reply.ok());
        return (Map<String, Object>) reply.value;
    }

    /** The data of a call whose envelope must carry code 0. */
    @SuppressWarnings("unchecked")
    public <T> T ok(String channel, String method, Object... keyValues) {
        Map<String, Object> envelope = envelope(call(channel, method, keyValues));
        // Compared as Integer 0; a code of another number type would fail here.
        assertEquals(envelope.toString(), 0, envelope.get("code"));
        return (T) envelope.get("data");
    }

    /** The code in the envelope of a call that must fail. */
    public int failure(String channel, String method, Object... keyValues) {
        // Unboxing throws if the envelope has no code.
        return (Integer) envelope(call(channel, method, keyValues)).get("code");
    }

    public static String newPhone() {
        // 10_000_000 plus 0..89_999_999 always gives eight digits, so the phone has eleven, e.g.
        // 13910000000 to 13999999999.
        return "139" + (10_000_000 + ThreadLocalRandom.current().nextInt(90_000_000));
    }

    /** The code the server's SMS stand-in last sent to the +86 phone. */
    public static String sms(String phone) {
        // The server keys its SMS by the area code without "+", joined to the number.
        return AppServer.start().account.lastSms("86" + phone);
    }

    public Map<String, Object> loginWithPhone(String phone) {
        ok(USER, "getMobilePhoneLoginCode", "area_code", "+86", "phone_num", phone);
        // The code is read from the server only after the request for it returned.
        return ok(USER, "loginWithMobilePhone", "area_code", "+86", "phone_num", phone, "code", sms(phone));
    }

    /** The authEventCallback events Dart got so far, as UserStatusEvent ordinals. */
    @SuppressWarnings("unchecked")
    public List<Integer> events() {
        List<Integer> events = new ArrayList<>();
        for (DartSide.Message message : dart.received()) {
            if (message.method.equals("authEventCallback")) {
                // The event ordinal sits at arguments.data.event; other methods Dart received are
                // skipped.
                events.add((Integer) ((Map<String, Object>) ((Map<String, Object>) message.arguments).get("data")).get("event"));
            }
        }
        return events;
    }
}
