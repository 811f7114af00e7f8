/*
 * Fakes device state with Robolectric shadows, registers plugins on a FlutterEngine, and calls
 * their method channels from the Dart end through DartSide. The first test checks that the
 * device-info channel reports the faked memory, storage and SIM state; the second checks that
 * three other plugins each answer getPlatformVersion on their own channel.
 */
package wt.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import dart.DartSide;
import io.flutter.embedding.engine.FlutterEngine;
import wt.imagekit.WtImagekitPlugin;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceInfoPluginTest {

    @Test
    public void reportsSimMemoryAndStorage() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 6L << 30 is 6,442,450,944 bytes, which is too large for an int, so the codec carries it
        // as a Long.
        memory.totalMem = 6L << 30;
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The counts are total, free and available blocks. At 4096 bytes a block, total storage is
        // 4,096,000,000 bytes, and unused storage follows the available 250,000 blocks, not the
        // free 300,000.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 300_000, 250_000);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        FlutterEngine engine = new FlutterEngine(app);
        engine.getPlugins().add(new DeviceInfoPlugin());
        DartSide dart = new DartSide(engine);

        assertEquals(6L << 30, number(dart.call("wtutils/device_info", "getMemTotal", null).value));
        assertEquals(2L << 30, number(dart.call("wtutils/device_info", "getMemUnused", null).value));
        assertEquals(1_000_000L * 4096, number(dart.call("wtutils/device_info", "getStorageTotal", null).value));
        assertEquals(250_000L * 4096, number(dart.call("wtutils/device_info", "getStorageUnused", null).value));

        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(false, dart.call("wtutils/device_info", "hasSIMCard", null).value);
        // Only an absent card reads as no SIM; a PIN-locked card still counts as present.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        assertEquals(true, dart.call("wtutils/device_info", "hasSIMCard", null).value);
    }

    @Test
    public void platformVersionOnEachChannel() {
        Application app = RuntimeEnvironment.getApplication();
        FlutterEngine engine = new FlutterEngine(app);
        engine.getPlugins().add(new WtImagekitPlugin());
        engine.getPlugins().add(new log.LogPlugin());
        engine.getPlugins().add(new env.EnvPlugin());
        DartSide dart = new DartSide(engine);
        for (String channel : new String[]{"wt_imagekit", "inke_log", "inke_env"}) {
            assertEquals("Android 15", dart.call(channel, "getPlatformVersion", null).value);
        }
        // A method the plugin does not handle comes back as notImplemented, not as an error.
        assertEquals("notImplemented", dart.call("wt_imagekit", "other", null).kind);
    }

    /**
     * The codec turns a Long that fits in an int into an Integer, so results are read through
     * Number and compared as long.
     */
    private static long number(Object value) {
        return ((Number) value).longValue();
    }
}
