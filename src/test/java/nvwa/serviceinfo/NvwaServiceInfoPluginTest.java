package nvwa.serviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import dart.DartSide;
import io.flutter.embedding.engine.FlutterEngine;
import start.AppStart;
import stubs.appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NvwaServiceInfoPluginTest {
    /**
     * Serves both as the preferences file name and as the key inside it.
     */
    private static final String CACHE = "service_info_cache_127_0_0_1";

    private Application app;
    private DartSide dart;
    private String baseUrl;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        baseUrl = AppStart.server(app);
        AppStart.resetServiceInfo();
        FlutterEngine engine = new FlutterEngine(app);
        engine.getPlugins().add(new NvwaServiceInfoPlugin());
        dart = new DartSide(engine);
    }

    /**
     * Resolves one key. An empty string means the current table lacks it.
     */
    private String url(String key) {
        return (String) dart.call("nvwa_serviceinfo", "getUrl", Collections.singletonMap("key", key)).value;
    }

    private void store(String json) {
        // commit writes synchronously, so the table is stored before init reads it.
        app.getSharedPreferences(CACHE, Context.MODE_PRIVATE).edit().putString(CACHE, json).commit();
    }

    @Test
    public void startRefreshFetchesTheTableFromTheServerAndKeepsIt() {
        // an older table, whose own info address no longer answers: the refresh falls back on the base URL
        store("{\"dm_error\":0,\"data\":{\"md5\":\"old\",\"server\":["
                + "{\"key\":\"SERVICE_INFO_V2\",\"url\":\"/old/serviceinfo\"},{\"key\":\"CLIENT_LOG_UPLOAD\",\"url\":\"/old/upload\"}]}}");
        assertEquals("Android " + Build.VERSION.RELEASE, dart.call("nvwa_serviceinfo", "getPlatformVersion", null).value);
        assertTrue(dart.call("nvwa_serviceinfo", "init", Collections.singletonMap("baseUrl", baseUrl)).ok());
        assertEquals(baseUrl, dart.call("nvwa_serviceinfo", "getBaseUrl", null).value);
        // Before any refresh, the cached table's relative url is joined to the base URL:
        // "/old/upload" becomes baseUrl + "/old/upload".
        assertEquals(baseUrl + "/old/upload", url("CLIENT_LOG_UPLOAD"));
        assertEquals("", url("USER_PROFILE_GET"));

        assertTrue(dart.call("nvwa_serviceinfo", "startRefresh", null).ok());
        long end = System.currentTimeMillis() + DartSide.TIMEOUT_MS;
        // The refresh finishes asynchronously. The loop runs the main looper until the new key
        // resolves or the timeout passes, and the assertion below fails on timeout.
        while (url("USER_PROFILE_GET").isEmpty() && System.currentTimeMillis() < end) {
            DartSide.runLooper();
        }
        assertEquals(baseUrl + "/user/profile/get", url("USER_PROFILE_GET"));
        assertEquals(baseUrl + "/log/upload", url("CLIENT_LOG_UPLOAD"));
        String stored = app.getSharedPreferences(CACHE, Context.MODE_PRIVATE).getString(CACHE, "");
        // The new table is written back to the cache, where the server table's md5 identifies it.
        assertTrue(stored, stored.contains(AppServer.start().serviceInfo.md5()));
    }
}
