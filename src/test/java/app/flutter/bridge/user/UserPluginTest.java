/*
 * Tests the user plugin's Flutter methods against AppServer through UserApp. ok expects success
 * and returns the data, failure expects an error and returns its code, and events lists the status
 * events sent to Dart so far. The tests cover init, local login state and its file, session checks
 * and expiry, phone, visitor and deleted accounts, phone binding and rebinding, profile storage,
 * the model cache, and listeners that unregister while being notified. One test shortens the
 * server's session lifetime and restores it in finally.
 */
package app.flutter.bridge.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static start.UserApp.USER;
import static start.UserApp.newPhone;
import static start.UserApp.sms;

import android.app.Application;

import com.ishumei.smantifraud.SmAntiFraud;
import com.obronix.common.pickle.api.PickleService;
import com.quavatro.ingkee.atom.AtomManager;
import com.wellara.core.framework.IKFramework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lib.sdk.common.user.listener.LoginStateListener;

import app.user.flutter.FlutterUserModel;
import app.user.flutter.FlutterUserSdk;
import app.user.login.LoginManager;
import start.UserApp;
import stubs.appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserPluginTest {
    // UserStatusEvent ordinals as Dart gets them
    private static final int BEFORE_LOGIN = 1, AFTER_LOGIN = 2, BEFORE_LOGOUT = 3, AFTER_LOGOUT = 4, SESSION_EXPIRED = 5;

    private UserApp user;

    @Before
    public void setUp() {
        user = new UserApp();
    }

    private <T> T ok(String method, Object... keyValues) {
        return user.ok(USER, method, keyValues);
    }

    private int failure(String method, Object... keyValues) {
        return user.failure(USER, method, keyValues);
    }

    /**
     * The event list only grows during a test, so tests record its size before acting and compare
     * only what came after.
     */
    private List<Integer> eventsSince(int count) {
        List<Integer> events = user.events();
        return events.subList(count, events.size());
    }

    /** Whether the app server still takes sid, asked over HTTP as another client would. */
    private static boolean serverSessionValid(String sid) throws Exception {
        // Asks the server directly on its fixed port, bypassing the app, so the answer reflects
        // server-side state alone.
        try (InputStream in = new URL("http://127.0.0.1:" + AppServer.PORT + "/user/account/session/check?sid=" + sid).openStream()) {
            // A plain substring check on the body: any response without "valid":true counts as
            // invalid.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"valid\":true");
        }
    }

    @Test
    public void initStartsTheComponentsAndHandsTheAntiFraudIdToTheRequests() {
        // init answers code 0 in its envelope; the next lines check what it set up.
        assertEquals(0, UserApp.envelope(user.call(USER, "init")).get("code"));
        assertNotNull(IKFramework.getInstance().getService(PickleService.class));
        assertNotEquals("", SmAntiFraud.getDeviceId());
        // The atom model carries the same anti-fraud device id as its smId.
        assertEquals(SmAntiFraud.getDeviceId(), AtomManager.getInstance().getModel().getSmId());
    }

    @Test
    public void theLocalStateFollowsTheLogin() {
        Map<String, Object> loggedOut = ok("isLoggedIn");
        assertEquals(false, loggedOut.get("is_logged_in"));
        // A logged-out user reads as uid 0.
        assertEquals(0, ((Map<?, ?>) ok("getUid")).get("uid"));

        Map<String, Object> login = user.loginWithPhone(newPhone());
        assertEquals(true, ((Map<?, ?>) ok("isLoggedIn")).get("is_logged_in"));
        // Both sides are compared as longs because the replies may box the uid as Integer or Long.
        assertEquals(((Number) login.get("uid")).longValue(), ((Number) ((Map<?, ?>) ok("getUid")).get("uid")).longValue());
        assertEquals(login.get("sid"), ((Map<?, ?>) ok("getSession")).get("session"));
        Map<String, Object> model = ok("getUserModel");
        assertEquals(login.get("sid"), model.get("sid"));
        // The server names a new account "user" followed by its uid.
        assertEquals("user" + login.get("uid"), ((Map<?, ?>) model.get("profile")).get("nick"));
    }

    @Test
    public void theLoginIsReadBackFromItsFileAfterARestart() {
        Map<String, Object> login = user.loginWithPhone(newPhone());
        LoginManager<FlutterUserModel> store = LoginManager.getInstance(FlutterUserModel.class);
        // as in a new process: nothing in memory
        store.cache.mModel = null;
        // With the in-memory model cleared, the session can only come from the stored file.
        assertEquals(login.get("sid"), ((Map<?, ?>) ok("getSession")).get("session"));
        assertEquals(login.get("bind_info"), ((Map<?, ?>) ok("getUserModel")).get("bind_info"));

        ok("logout");
        // After logout, the file yields no login either.
        store.cache.mModel = null;
        assertEquals(false, ((Map<?, ?>) ok("isLoggedIn")).get("is_logged_in"));
    }

    @Test
    public void checkSessionConfirmsALiveSession() {
        Map<String, Object> login = user.loginWithPhone(newPhone());
        Map<String, Object> check = ok("checkSession");
        // checkSession answers with valid and the sid it checked.
        assertEquals(true, check.get("valid"));
        assertEquals(login.get("sid"), check.get("sid"));
    }

    @Test
    public void anExpiredSessionIsReportedToDart() {
        user.loginWithPhone(newPhone());
        int before = user.events().size();
        // A lifetime of 0 makes the existing session count as ended at the next check.
        AppServer.start().account.sessionLifetimeMs = 0;
        try {
            // With lifetime 0, the session check reports the session as no longer valid.
            assertEquals(false, ((Map<?, ?>) ok("checkSession")).get("valid"));
            // the profile can't be had on an ended session either
            assertEquals(604, failure("fetchUserModel"));
        } finally {
            // Restored in finally so that later tests on the same server get the thirty-day
            // lifetime even if an assertion failed.
            AppServer.start().account.sessionLifetimeMs = TimeUnit.DAYS.toMillis(30);
        }
        // Dart hears exactly one SESSION_EXPIRED, even though two calls ran into the ended
        // session.
        assertEquals(Collections.singletonList(SESSION_EXPIRED), eventsSince(before));
    }

    @Test
    public void aPhoneCodeLogsInAndDartHearsTheLogin() {
        String phone = newPhone();
        int before = user.events().size();
        // before is taken first, so only the events from this login are compared.
        Map<String, Object> login = user.loginWithPhone(phone);
        assertNotNull(login.get("sid"));
        List<?> binds = (List<?>) login.get("bind_info");
        // The phone binding's unionid is the area code 86 followed by the number.
        assertEquals("86" + phone, ((Map<?, ?>) binds.get(0)).get("unionid"));
        // Exactly BEFORE_LOGIN then AFTER_LOGIN, in that order.
        assertEquals(Arrays.asList(BEFORE_LOGIN, AFTER_LOGIN), eventsSince(before));

        // the same phone logs into the same account
        ok("logout");
        // After logout, the same phone leads back to the same uid rather than creating an account.
        assertEquals(login.get("uid"), user.loginWithPhone(phone).get("uid"));
    }

    @Test
    public void aWrongOrUsedCodeIsRefused() {
        String phone = newPhone();
        ok("getMobilePhoneLoginCode", "area_code", "86", "phone_num", phone);
        String code = sms(phone);
        // Any code but the real one: 000000 is swapped for 111111, so the wrong code never equals
        // the sent one.
        String wrong = code.equals("000000") ? "111111" : "000000";
        // 1001 for a wrong code, and the user stays logged out.
        assertEquals(1001, failure("loginWithMobilePhone", "area_code", "86", "phone_num", phone, "code", wrong));
        assertEquals(false, ((Map<?, ?>) ok("isLoggedIn")).get("is_logged_in"));

        ok("loginWithMobilePhone", "area_code", "86", "phone_num", phone, "code", code);
        ok("logout");
        // The right code used a second time is also refused with 1001.
        assertEquals(1001, failure("loginWithMobilePhone", "area_code", "86", "phone_num", phone, "code", code));
        // a missing phone is refused before anything is sent
        assertEquals(-10030, failure("getMobilePhoneLoginCode", "area_code", "86"));
    }

    @Test
    public void aVisitorGetsAnAccountWithoutBindings() {
        Map<String, Object> visitor = ok("visitorLogin", "type", 1);
        assertNotNull(visitor.get("sid"));
        assertEquals(Collections.emptyList(), visitor.get("bind_info"));
        assertEquals(true, ((Map<?, ?>) ok("isLoggedIn")).get("is_logged_in"));
        // A visitor account has no phone binding.
        assertEquals(false, ((Map<?, ?>) ok("isPhoneBind")).get("has_bind"));
    }

    @Test
    public void logoutEndsTheSessionHereAndOnTheServer() throws Exception {
        String sid = (String) user.loginWithPhone(newPhone()).get("sid");
        int before = user.events().size();
        ok("logout");
        assertEquals(false, ((Map<?, ?>) ok("isLoggedIn")).get("is_logged_in"));
        // Once logged out, getSession answers an empty string.
        assertEquals("", ((Map<?, ?>) ok("getSession")).get("session"));
        assertEquals(Arrays.asList(BEFORE_LOGOUT, AFTER_LOGOUT), eventsSince(before));
        // Polls the server for up to five seconds, since the server may lag behind the local state
        // after logout.
        long end = System.currentTimeMillis() + 5000;
        while (serverSessionValid(sid) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // A last check after the loop, so a session still valid at the deadline fails the test.
        assertEquals(false, serverSessionValid(sid));
    }

    /** Counts afterLogout; a leaving one unregisters itself on hearing it. */
    private static final class LogoutCounter implements LoginStateListener {
        /**
         * Set at construction: whether this counter removes itself on its first afterLogout.
         */
        final boolean leaving;
        /**
         * The number of afterLogout calls this counter has received.
         */
        int afterLogout;

        LogoutCounter(boolean leaving) {
            this.leaving = leaving;
        }

        @Override public void onBeforeLogin() { }
        @Override public void onAfterLogin() { }
        @Override public void onBeforeLogout() { }
        @Override public void onSessionExpired() { }

        @Override
        public void onAfterLogout() {
            afterLogout++;
            if (leaving) {
                // Unregistering from inside the callback is the case under test: notification must
                // go on for the other listener while the list changes.
                FlutterUserSdk.getInstance().unRegisterUserStatusListener(this);
            }
        }
    }

    @Test
    public void aListenerMayUnregisterWhileHearingTheLogout() {
        LogoutCounter leaving = new LogoutCounter(true);
        LogoutCounter staying = new LogoutCounter(false);
        FlutterUserSdk.getInstance().registerUserStatusListener(leaving);
        FlutterUserSdk.getInstance().registerUserStatusListener(staying);
        try {
            user.loginWithPhone(newPhone());
            ok("logout");
            user.loginWithPhone(newPhone());
            ok("logout");
        } finally {
            // staying is removed in finally so it does not outlive this test; leaving has already
            // removed itself.
            FlutterUserSdk.getInstance().unRegisterUserStatusListener(staying);
        }
        // leaving heard only the first logout and staying heard both, so the removal neither
        // skipped the other listener nor stopped later notifications.
        assertEquals(1, leaving.afterLogout);
        assertEquals(2, staying.afterLogout);
    }

    @Test
    public void aDeletedAccountIsGone() throws Exception {
        String phone = newPhone();
        Map<String, Object> login = user.loginWithPhone(phone);
        // deleteAccount returns no data (null) on success.
        assertNull(ok("deleteAccount"));
        assertEquals(false, ((Map<?, ?>) ok("isLoggedIn")).get("is_logged_in"));
        // The deleted account's session is refused by the server at once, with no polling.
        assertEquals(false, serverSessionValid((String) login.get("sid")));
        // The same phone afterwards creates a new account with a different uid.
        assertNotEquals(login.get("uid"), user.loginWithPhone(phone).get("uid"));
    }

    @Test
    public void aPhoneIsBoundToAVisitor() {
        ok("visitorLogin");
        String phone = newPhone();
        // Bind requests take the area code as "+86", while the stored binding shows it without the
        // plus.
        ok("getPhoneBindCode", "area_code", "+86", "phone_num", phone);
        ok("phoneBind", "area_code", "+86", "phone_num", phone, "code", sms(phone));
        assertEquals(true, ((Map<?, ?>) ok("isPhoneBind")).get("has_bind"));
        assertEquals("86" + phone, ((Map<?, ?>) ok("getBindPhone")).get("bind_phone"));
    }

    @Test
    public void aPhoneBoundToAnotherAccountIsRefused() {
        String phone = newPhone();
        user.loginWithPhone(phone);
        ok("logout");
        ok("visitorLogin");
        ok("getPhoneBindCode", "area_code", "+86", "phone_num", phone);
        // 1003: the phone already belongs to the first account, so the visitor cannot bind it.
        assertEquals(1003, failure("phoneBind", "area_code", "+86", "phone_num", phone, "code", sms(phone)));
        assertEquals(false, ((Map<?, ?>) ok("isPhoneBind")).get("has_bind"));
    }

    @Test
    public void theBoundPhoneIsReplacedAfterBothPhonesConfirm() {
        String old = newPhone();
        String next = newPhone();
        user.loginWithPhone(old);
        ok("getRebindCodeWithOriginalPhone", "area_code", "+86", "original_phone", old);
        // Confirming the old phone's code yields a seq_id, which the new phone's request must
        // present.
        Map<String, Object> proof = ok("rebindCheckWithOriginalPhone", "area_code", "+86", "original_phone", old, "code", sms(old));
        String seqId = (String) proof.get("seq_id");
        assertNotNull(seqId);

        // the new phone's code needs the old phone's proof
        assertEquals(1005, failure("getRebindCodeWithNewPhone", "area_code", "+86", "new_phone", next, "seq_id", "guess", "force", false));
        // With the real seq_id the new phone gets its code; force is false in both attempts.
        ok("getRebindCodeWithNewPhone", "area_code", "+86", "new_phone", next, "seq_id", seqId, "force", false);
        ok("rebindCheckWithNewPhone", "area_code", "+86", "new_phone", next, "code", sms(next));
        // The binding now shows the new phone.
        assertEquals("86" + next, ((Map<?, ?>) ok("getBindPhone")).get("bind_phone"));
        // only the bound phone starts a rebind
        assertEquals(1004, failure("getRebindCodeWithOriginalPhone", "area_code", "+86", "original_phone", old));
    }

    @Test
    public void theProfileIsStoredOnTheServerAndFetched() {
        user.loginWithPhone(newPhone());
        Map<String, Object> profile = new HashMap<>();
        profile.put("nick", "Mia");
        profile.put("age", 30);
        // The whole profile is sent first; the partial update then adds sign without removing
        // nick.
        ok("updateUserProfile", "profile", profile);
        ok("updatePartialUserProfile", "profile", Collections.singletonMap("sign", "hello"));

        Map<?, ?> fetched = (Map<?, ?>) ((Map<?, ?>) ok("fetchUserModel")).get("profile");
        assertEquals("Mia", fetched.get("nick"));
        assertEquals("hello", fetched.get("sign"));
        // age is never sent
        assertFalse(fetched.containsKey("age"));
        // Fetching also refreshed the locally held model's profile.
        assertEquals(fetched, ((Map<?, ?>) ok("getUserModel")).get("profile"));
        ok("logout");
        // Logged out, the call is refused with -10034, unlike the 604 returned for a session the
        // server ended.
        assertEquals(-10034, failure("fetchUserModel"));
    }

    @Test
    public void theUserModelIsCachedHereAndItsProfileUploaded() {
        Map<String, Object> login = user.loginWithPhone(newPhone());
        // A copy of the login reply, so it carries this user's uid and sid.
        Map<String, Object> model = new HashMap<>(login);
        model.put("profile", Collections.singletonMap("nick", "Kai"));
        // saveUserModel uploads the profile, so the server then returns nick Kai.
        ok("saveUserModel", "user", model);
        assertEquals("Kai", ((Map<?, ?>) ((Map<?, ?>) ok("fetchUserModel")).get("profile")).get("nick"));

        model.put("extra", "local");
        // updateUserModelCache keeps extra fields such as extra locally, as getUserModel shows.
        ok("updateUserModelCache", "user", model);
        assertEquals("local", ((Map<?, ?>) ok("getUserModel")).get("extra"));
        // another user's model doesn't replace the logged-in one's
        model.put("uid", 1);
        // -10033: a cache update carrying another uid is refused.
        assertEquals(-10033, failure("updateUserModelCache", "user", model));
    }

    @Test
    public void qqCountsAsNotInstalledAndItsLoginIsNotImplemented() {
        // QQ reads as not installed here.
        assertEquals(false, ((Map<?, ?>) ok("isQQAppInstalled")).get("is_installed"));
        // loginWithQQ has no handler, so the reply kind is notImplemented.
        assertEquals("notImplemented", user.call(USER, "loginWithQQ").kind);
    }
}
