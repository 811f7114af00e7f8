/*
 * Tests the service-info table kept by ServiceInfoManager through three paths: loading the table
 * at start-up, refreshing it, and the scheduler that repeats the refresh. Each test gets its base
 * URL from AppStart.serviceInfo, which starts the table against that server. The tests read the
 * cache straight from SharedPreferences, using one name for both the preferences file and the key.
 */
package app.serviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.serviceinfo.callback.Scheduler;
import app.serviceinfo.callback.Task;
import start.AppStart;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceInfoHolderTest {
    private static final String CACHE = "service_info_cache_127_0_0_1";

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same preferences the holder caches into, so a test can plant a stored table or check
        // that none was written.
        prefs = app.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
    }

    @Test
    public void anUnreadableStoredTableFallsBackOnTheShippedOne() {
        // commit() writes synchronously, so the bad value is already stored when start-up reads
        // the cache.
        prefs.edit().putString(CACHE, "not json").commit();
        String baseUrl = AppStart.serviceInfo(app);
        assertEquals(baseUrl + "/user/profile/get", ServiceInfoManager.getInstance().getValue("USER_PROFILE_GET"));
    }

    @Test
    public void aRefreshWithNothingNewKeepsTheTableUnwritten() throws Exception {
        String baseUrl = AppStart.serviceInfo(app);
        // Completes with "success" or with the failure message, so a failed refresh shows its
        // reason in the assertion below.
        CompletableFuture<String> result = new CompletableFuture<>();
        ServiceInfoManager.getInstance().client.serviceInfo.refresh(new Task.TaskCallback() {
            @Override
            public void onSuccess() {
                result.complete("success");
            }

            @Override
            public void onFailure(String msg) {
                result.complete(msg);
            }
        });
        assertEquals("success", result.get(20, TimeUnit.SECONDS));
        // A refresh that brings nothing new must not create the cache entry.
        assertFalse(prefs.contains(CACHE));
        assertEquals(baseUrl + "/log/upload", ServiceInfoManager.getInstance().getValue("CLIENT_LOG_UPLOAD"));
    }

    @Test
    public void aRunThatReportsAfterStopSchedulesNoMoreRuns() throws Exception {
        Scheduler.HandlerScheduler scheduler = new Scheduler.HandlerScheduler();
        CompletableFuture<Task.TaskCallback> running = new CompletableFuture<>();
        // The scheduled task hands its callback to the test instead of finishing, leaving that run
        // open until the test reports for it.
        scheduler.start(running::complete);
        Task.TaskCallback callback = running.get(20, TimeUnit.SECONDS);
        // Stopping before the run reports is the case under test; both reports after it must leave
        // the handler with no message queued.
        scheduler.stop();
        callback.onFailure("timeout");
        callback.onSuccess();
        assertFalse(scheduler.handler.hasMessages(0));
        assertFalse(scheduler.handler.hasMessages(1));
    }
}
