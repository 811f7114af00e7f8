package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import app.serviceinfo.ServiceInfoManager;
import dart.DartSide;
import io.flutter.embedding.engine.FlutterEngine;
import start.AppStart;
import stubs.appserver.AppServer;
import stubs.appserver.TrackerEndpoint;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsPluginTest {
    private DartSide dart;
    private String uploadUrl;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.serviceInfo(app);
        uploadUrl = ServiceInfoManager.getInstance().getValue("CLIENT_LOG_UPLOAD");
        FlutterEngine engine = new FlutterEngine(app);
        engine.getPlugins().add(new AnalyticsPlugin());
        dart = new DartSide(engine);
    }

    private Map<String, Object> event(String eid, boolean realTime) {
        Map<String, Object> event = new HashMap<>();
        event.put("eid", eid);
        event.put("etype", "action");
        event.put("isRealTime", realTime);
        event.put("page", "home");
        return event;
    }

    /** The event the server got with md_eid, waiting for it up to the timeout. */
    private TrackerEndpoint.Event received(String eid) {
        long end = System.currentTimeMillis() + DartSide.TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            for (TrackerEndpoint.Event event : AppServer.start().tracker.events()) {
                if (eid.equals(event.data.get("md_eid").getAsString())) {
                    return event;
                }
            }
            DartSide.runLooper();
        }
        throw new AssertionError("the server got no event " + eid);
    }

    private Object init(boolean needUpload) {
        Map<String, Object> init = new HashMap<>();
        init.put("uploadUrl", uploadUrl);
        init.put("needUpload", needUpload);
        return dart.call("inke_data_analytics", "init", init).value;
    }

    @Test
    public void realTimeAndQueuedEventsReachTheServerOnceUploadIsOn() {
        assertEquals("Android " + Build.VERSION.RELEASE, dart.call("inke_data_analytics", "getPlatformVersion", null).value);
        // with upload off an event waits in the queue
        assertEquals(true, init(false));
        String waiting = "app_open_" + System.nanoTime();
        assertEquals(false, dart.call("inke_data_analytics", "track", event(waiting, true)).value);

        assertEquals(true, init(true));
        String realTime = "page_view_" + System.nanoTime();
        assertEquals(true, dart.call("inke_data_analytics", "track", event(realTime, true)).value);
        TrackerEndpoint.Event sent = received(realTime);
        assertEquals("action", sent.data.get("md_etype").getAsString());
        assertEquals("home", sent.data.getAsJsonObject("md_einfo").get("page").getAsString());
        assertTrue(sent.query.containsKey("seq"));

        // queued events go up with the next batch
        String queued = "page_leave_" + System.nanoTime();
        assertEquals(true, dart.call("inke_data_analytics", "track", event(queued, false)).value);
        assertEquals("home", received(queued).data.getAsJsonObject("md_einfo").get("page").getAsString());
        received(waiting);
    }
}
