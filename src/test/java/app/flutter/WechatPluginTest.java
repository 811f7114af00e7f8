/*
 * Tests the WeChat bridge end to end. setUp builds a UserApp on a fresh ANDROID_ID. wechatCode
 * sends an auth request through the SDK and reads the code from the intent the callback activity
 * receives, and wechat clears the double-tap guard before each call. The tests cover the installed
 * and bound flags, logging in twice as the same WeChat user with single-use codes, and a WeChat
 * user being bound to at most one account.
 */
package app.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.UserApp.USER;
import static start.UserApp.WX;
import static start.UserApp.newPhone;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.obronix.common.user.manager.LoginNetManager;
import com.teldelio.blackcat.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import dart.DartSide;
import start.UserApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WechatPluginTest {
    private UserApp user;

    @Before
    public void setUp() {
        user = new UserApp();
        // a device of its own, so its WeChat user is new to the server
        Settings.Secure.putString(user.app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
    }

    /** A code from the WeChat stand-in, taken from its answer as the app's callback activity gets it. */
    private String wechatCode() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "state-" + System.nanoTime();
        // The assertion stops the test if the SDK declined to send the request.
        assertTrue(WXAPIFactory.createWXAPI(user.app, "wx-blackcat", false).sendReq(req));
        Intent answer = shadowOf(user.app).getNextStartedActivity();
        // The answer must be addressed to WXEntryActivity, the app's callback activity.
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Creating the activity with the answer runs the app's own handling of it.
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        SendAuth.Resp resp = new SendAuth.Resp(answer.getExtras());
        // The echoed state ties this response to the request just sent.
        assertEquals(req.state, resp.state);
        return resp.code;
    }

    /** A WeChat call as a user makes it: the SDK answers a second one within a second as a double tap. */
    private DartSide.Reply wechat(String method, Object... keyValues) {
        // Cleared before every call, so consecutive calls within one test all get through.
        LoginNetManager.lastRequestTime = -1;
        return user.call(WX, method, keyValues);
    }

    private static int code(DartSide.Reply reply) {
        // Reads the code from the reply's envelope: 0 is success, and the tests compare others
        // such as 1006 and 1007.
        return (Integer) UserApp.envelope(reply).get("code");
    }

    @SuppressWarnings("unchecked")
    private static <T> T data(DartSide.Reply reply) {
        // On a nonzero code the whole reply appears in the failure message.
        assertEquals(reply.toString(), 0, code(reply));
        return (T) UserApp.envelope(reply).get("data");
    }

    private Object bound() {
        // The has_bind flag from isWechatBind.
        return ((Map<?, ?>) user.ok(WX, "isWechatBind")).get("has_bind");
    }

    @Test
    public void wechatCountsAsInstalledWhenItsPackageIsAndABindingIsReadLocally() {
        // Before the package is installed in the shadow PackageManager, WeChat reads as not
        // installed.
        assertEquals(false, ((Map<?, ?>) user.ok(WX, "isWechatAppInstalled")).get("is_installed"));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(user.app.getPackageManager()).installPackage(wechat);
        assertEquals(true, ((Map<?, ?>) user.ok(WX, "isWechatAppInstalled")).get("is_installed"));

        assertEquals(false, bound());
        // A phone login alone leaves the WeChat binding false.
        user.loginWithPhone(newPhone());
        assertEquals(false, bound());
        // shareToWechat has no handler, so the reply kind is notImplemented.
        assertEquals("notImplemented", user.call(WX, "shareToWechat").kind);
    }

    @Test
    public void aWechatCodeLogsInAndTheSameWechatUserComesBack() {
        Map<String, Object> login = data(wechat("loginWithWechat", "code", wechatCode()));
        assertNotNull(login.get("sid"));
        // The new account's first binding is the WeChat one.
        assertEquals("weixin", ((Map<?, ?>) ((List<?>) login.get("bind_info")).get(0)).get("plat"));
        assertEquals(true, bound());

        // A fresh code from the same WeChat user must lead back to the same uid.
        String code = wechatCode();
        assertEquals(login.get("uid"), ((Map<?, ?>) data(wechat("loginWithWechat", "code", code))).get("uid"));
        // a code is good once
        assertEquals(1006, code(wechat("loginWithWechat", "code", code)));
        // After the refused attempt no user is logged in, even though the previous login
        // succeeded.
        assertEquals(false, ((Map<?, ?>) user.ok(USER, "isLoggedIn")).get("is_logged_in"));
    }

    @Test
    public void aWechatUserIsBoundToOneAccountOnly() {
        user.loginWithPhone(newPhone());
        // Binding requires a logged-in account; app_id matches the id the code was requested with.
        data(wechat("wechatBind", "code", wechatCode(), "app_id", "wx-blackcat"));
        assertEquals(true, bound());

        user.ok(USER, "logout");
        // Same device, so the next code belongs to the same WeChat user, now offered to a second
        // account.
        user.loginWithPhone(newPhone());
        // 1007: that WeChat user is already bound to the first account, and the second account
        // stays unbound.
        assertEquals(1007, code(wechat("wechatBind", "code", wechatCode(), "app_id", "wx-blackcat")));
        assertEquals(false, bound());
    }
}
