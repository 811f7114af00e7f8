/*
 * Drives the log plugin over the "inke_log" method channel, as Dart would, and reads back the
 * files it writes. Each test first calls the init helper, which sets the directory, file prefix,
 * level and size limit; the level calls are only checked after that.
 */
package log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import dart.DartSide;
import io.flutter.embedding.engine.FlutterEngine;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogPluginTest {
    private DartSide dart;
    private File dir;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        FlutterEngine engine = new FlutterEngine(app);
        engine.getPlugins().add(new LogPlugin());
        dart = new DartSide(engine);
        // System.nanoTime gives each test its own directory, so no test sees a log file from an
        // earlier one.
        dir = new File(app.getCacheDir(), "logs-" + System.nanoTime());
    }

    /**
     * Asserts that init replied true. Returns the path the test then reads: the prefix and
     * business name joined with ".log" inside the directory, here dir/bc_chat.log.
     */
    private String init(int level, int maxLogSize) {
        Map<String, Object> args = new HashMap<>();
        args.put("bizName", "chat");
        args.put("logPath", dir.getPath());
        args.put("logLevel", level);
        args.put("namePrefix", "bc_");
        args.put("showLog", false);
        args.put("maxLogSize", maxLogSize);
        DartSide.Reply reply = dart.call("inke_log", "init", args);
        assertEquals(true, reply.value);
        return new File(dir, "bc_chat.log").getPath();
    }

    @Test
    public void initThenLinesAreWrittenToTheLogFile() throws Exception {
        // At VERBOSE all five level methods are kept, and a one-megabyte limit keeps every line in
        // one file.
        String file = init(Log.VERBOSE, 1 << 20);
        assertEquals(dir.getPath(), dart.call("inke_log", "getLogPath", null).value);
        for (String level : new String[]{"v", "d", "i", "w", "e"}) {
            assertEquals(true, dart.call("inke_log", level, "line " + level).value);
        }
        String text = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("V/IKLog: line v"));
        assertTrue(text, text.contains("E/IKLog: line e"));
        // Each call writes one line, so five calls give five newline-separated lines.
        assertEquals(5, text.split("\n").length);
        // A level call without text replies false.
        assertEquals(false, dart.call("inke_log", "i", null).value);
    }

    @Test
    public void linesBelowTheLevelAreDroppedAndAFullFileRollsOver() throws Exception {
        // WARN drops the "i" call below. The 200-byte limit is small enough that the six error
        // lines later overflow the file.
        String file = init(Log.WARN, 200);
        dart.call("inke_log", "i", "not kept");
        dart.call("inke_log", "w", "kept");
        String text = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
        assertFalse(text, text.contains("not kept"));
        assertTrue(text, text.contains("W/IKLog: kept"));

        for (int i = 0; i < 6; i++) {
            dart.call("inke_log", "e", "a line long enough to fill the file " + i);
        }
        // Once the file passes the limit it moves to the ".1" name, so that file holds at least
        // 200 bytes. Logging then goes on in a new, shorter file.
        assertTrue(new File(file + ".1").length() >= 200);
        assertTrue(new File(file).length() < new File(file + ".1").length());
    }

    @Test
    public void initWithoutArgumentsIsAnError() {
        // init without an arguments map replies with an error whose code is "-1". A method the
        // plugin does not know gets notImplemented.
        DartSide.Reply reply = dart.call("inke_log", "init", null);
        assertEquals("error", reply.kind);
        assertEquals("-1", reply.code);
        assertEquals("notImplemented", dart.call("inke_log", "x", null).kind);
    }
}
