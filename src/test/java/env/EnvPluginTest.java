/*
 * Tests EnvPlugin on the inke_env channel through DartSide, which both calls the plugin and
 * captures what it sends back toward Dart. setUp gives each test a fresh engine with the plugin
 * added. The tests cover listing and switching environments, a switch after the first engine is
 * destroyed, and refused switches that change neither the environment nor the messages sent.
 */
package env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import dart.DartSide;
import io.flutter.embedding.engine.FlutterEngine;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnvPluginTest {
    private FlutterEngine engine;
    private DartSide dart;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        engine = new FlutterEngine(app);
        engine.getPlugins().add(new EnvPlugin());
        dart = new DartSide(engine);
    }

    @Test
    public void switchesBetweenTheSupportedEnvironmentsAndTellsDart() {
        List<?> envs = (List<?>) dart.call("inke_env", "supportEnvList", null).value;
        // The list is sorted before comparing, so its order does not matter.
        assertEquals(Arrays.asList("production", "qa"), envs.stream().sorted().collect(java.util.stream.Collectors.toList()));

        String current = (String) dart.call("inke_env", "getCurrentEnv", null).value;
        // Picks whichever environment is not current, so the switch is a real change from either
        // starting state.
        String next = current.equals("qa") ? "production" : "qa";
        assertTrue(dart.call("inke_env", "switchEnv", Collections.singletonMap("env", next)).ok());

        // The plugin announces the switch twice: first with the current and upcoming environments,
        // then with the new current one; await removes each message it matches.
        Map<?, ?> intending = (Map<?, ?>) dart.await("inke_env", "invokeOnIntendingCallbacks").arguments;
        assertEquals(current, intending.get("currentEnv"));
        assertEquals(next, intending.get("upcomingEnv"));
        Map<?, ?> finished = (Map<?, ?>) dart.await("inke_env", "invokeOnFinishedCallbacks").arguments;
        assertEquals(next, finished.get("currentEnv"));
        assertEquals(next, dart.call("inke_env", "getCurrentEnv", null).value);
    }

    @Test
    public void aSwitchAfterTheEngineDetachesReachesOnlyTheNewEngine() {
        // The first engine is destroyed before a second one gets its own plugin, and the finished
        // callback must arrive through the new engine's DartSide.
        engine.destroy();
        FlutterEngine next = new FlutterEngine(RuntimeEnvironment.getApplication());
        next.getPlugins().add(new EnvPlugin());
        DartSide nextDart = new DartSide(next);
        String env = ((String) nextDart.call("inke_env", "getCurrentEnv", null).value).equals("qa") ? "production" : "qa";
        assertTrue(nextDart.call("inke_env", "switchEnv", Collections.singletonMap("env", env)).ok());
        assertEquals(env, ((Map<?, ?>) nextDart.await("inke_env", "invokeOnFinishedCallbacks").arguments).get("currentEnv"));
    }

    @Test
    public void aMissingOrUnknownEnvironmentIsRefusedAndNothingSwitches() {
        String current = (String) dart.call("inke_env", "getCurrentEnv", null).value;
        // An empty argument map must get an error reply.
        DartSide.Reply missing = dart.call("inke_env", "switchEnv", Collections.emptyMap());
        assertEquals("error", missing.kind);
        try {
            dart.call("inke_env", "switchEnv", Collections.singletonMap("env", "staging"));
            fail("an unknown environment must not be switched to");
        } catch (Error expected) {
            assertNotEquals(AssertionError.class, expected.getClass());
        }
        assertEquals(current, dart.call("inke_env", "getCurrentEnv", null).value);
        // Neither refused switch may send any callback toward Dart.
        assertTrue(dart.received().isEmpty());
    }
}
