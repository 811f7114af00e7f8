/*
 * Tests the analytics plugin as Dart would use it. setUp attaches the plugin to a fresh
 * FlutterEngine and reads the upload URL from ServiceInfoManager. Each test calls methods on the
 * inke_data_analytics channel through DartSide, and received polls AppServer's tracker endpoint
 * until an event with the wanted id appears. The first test checks that events queued with upload
 * off still arrive once it is on; the second checks how an LTE cell is labelled.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.HashMap;
import java.util.Map;

import app.serviceinfo.ServiceInfoManager;
import com.quavatro.ingkee.tracker.utils.NetworkTypeUtils;
import dart.DartSide;
import io.flutter.embedding.engine.FlutterEngine;
import start.AppStart;
import stubs.appserver.AppServer;
import stubs.appserver.TrackerEndpoint;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsPluginTest {
    private Application app;
    private DartSide dart;
    private String uploadUrl;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppStart.serviceInfo(app);
        uploadUrl = ServiceInfoManager.getInstance().getValue("CLIENT_LOG_UPLOAD");
        FlutterEngine engine = new FlutterEngine(app);
        engine.getPlugins().add(new AnalyticsPlugin());
        dart = new DartSide(engine);
    }

    private Map<String, Object> event(String eid, boolean realTime) {
        // These are the keys the track call sends; on the server they come back as md_eid,
        // md_etype and the page inside md_einfo.
        Map<String, Object> event = new HashMap<>();
        event.put("eid", eid);
        event.put("etype", "action");
        event.put("isRealTime", realTime);
        event.put("page", "home");
        return event;
    }

    /** The event the server got with md_eid, waiting for it up to the timeout. */
    private TrackerEndpoint.Event received(String eid) {
        // Upload happens later than track returns, so this polls until a deadline, running the
        // looper after each miss so queued work can proceed.
        long end = System.currentTimeMillis() + DartSide.TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            for (TrackerEndpoint.Event event : AppServer.start().tracker.events()) {
                if (eid.equals(event.data.get("md_eid").getAsString())) {
                    return event;
                }
            }
            DartSide.runLooper();
        }
        // Failing at the deadline, rather than looping on, turns a lost event into a clear
        // failure.
        throw new AssertionError("the server got no event " + eid);
    }

    private Object init(boolean needUpload) {
        Map<String, Object> init = new HashMap<>();
        init.put("uploadUrl", uploadUrl);
        init.put("needUpload", needUpload);
        // Returns the value of the reply; init answers true in both modes in these tests.
        return dart.call("inke_data_analytics", "init", init).value;
    }

    @Test
    public void realTimeAndQueuedEventsReachTheServerOnceUploadIsOn() {
        // The platform version is "Android " followed by the release string of the simulated SDK.
        assertEquals("Android " + Build.VERSION.RELEASE, dart.call("inke_data_analytics", "getPlatformVersion", null).value);
        // with upload off an event waits in the queue
        assertEquals(true, init(false));
        // The nanoTime suffix keeps event ids unique across runs against the same server, so
        // received cannot match an older event.
        String waiting = "app_open_" + System.nanoTime();
        // With upload off, track answers false; the event stays queued, and the last line checks
        // that it arrives.
        assertEquals(false, dart.call("inke_data_analytics", "track", event(waiting, true)).value);

        assertEquals(true, init(true));
        String realTime = "page_view_" + System.nanoTime();
        // A real-time event is accepted at once and reaches the server without waiting for a
        // batch.
        assertEquals(true, dart.call("inke_data_analytics", "track", event(realTime, true)).value);
        TrackerEndpoint.Event sent = received(realTime);
        assertEquals("action", sent.data.get("md_etype").getAsString());
        assertEquals("home", sent.data.getAsJsonObject("md_einfo").get("page").getAsString());
        // The upload request carries a seq query parameter.
        assertTrue(sent.query.containsKey("seq"));

        // queued events go up with the next batch
        String queued = "page_leave_" + System.nanoTime();
        // With isRealTime false the event is accepted but only goes up with a later batch.
        assertEquals(true, dart.call("inke_data_analytics", "track", event(queued, false)).value);
        assertEquals("home", received(queued).data.getAsJsonObject("md_einfo").get("page").getAsString());
        // The event tracked before upload was switched on arrives too, so the second init did not
        // drop the queue.
        received(waiting);
    }

    @Test
    public void lteShownAsLteAdvancedProIsLabelled4G() {
        // Both permissions are granted so the network-type code may read connectivity and
        // telephony state.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities lte = ShadowNetworkCapabilities.newInstance();
        shadowOf(lte).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(lte).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The active network reports cellular transport with internet, so the type is decided by
        // the telephony side.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), lte);
        // The raw network type is plain LTE; only the override set below marks it as LTE Advanced
        // Pro.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // the display info the device reports for this LTE cell
        NetworkTypeUtils.sListenerSwitch.set(true);
        NetworkTypeUtils.sOverrideNetType = TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO;
        // what the events carry as conn
        assertEquals("4G", NetworkTypeUtils.getNetworkType(app));
    }
}
