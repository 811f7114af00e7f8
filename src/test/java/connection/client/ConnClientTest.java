/*
 * Exercises ConnClient against a local ConnServer stub, with the client built in setUp from the
 * same observers and framed codec as in app use. Observers record connect failures, reconnect
 * attempts and user events in thread-safe collections that the tests then inspect for timing.
 * pointAt sends a one-host config, and start() connects as UID and requires success. Most tests
 * call start() first. The backoff test instead points the client at a port where nothing listens,
 * then brings a server up there. Each test closes the client and then the server in tearDown.
 */
package connection.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.wellara.luban.comm.api.center.ConnStateCenter;
import com.wellara.luban.comm.conn.core.uint.UInt16;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.conn.core.ConnResultCallback;
import app.conn.core.Connection;
import app.luban.refresh.IKLogDelegate;
import app.net.session.heartbeat.HeartbeatEvent;
import connection.client.config.ConnConfig;
import lib.conn.kit.sdk.core.conn.uid.Uid;
import net.beldefen.SendRequest;
import net.melvirex.PushObserver;
import net.milevio.ConnStats;
import net.ralvatia.dispatch.MessageHub;
import net.ralvatia.dispatch.SubscriptionHub;
import net.renvatec.address.Address;
import stubs.connserver.ConnServer;

/**
 * The rules the long connection's jobs rest on (heartbeat, reconnect backoff, the rescodes that
 * force a new handshake, the send timeout), on a client built as LuBanCommManager.init builds it
 * (TrackCa aside), against the replacement server. The jobs themselves are tested through
 * luban_comm (LubanCommPluginTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnClientTest {
    private static final long UID = 10001;
    /**
     * Milliseconds; the common timeout for every wait in these tests.
     */
    private static final long WAIT = 5000;

    private final ConnStateCenter connStateCenter = new ConnStateCenter();
    private final SubscriptionHub msgObserver = new SubscriptionHub();
    private final PushObserver pushObserver = new PushObserver();
    private final MessageHub msgCenter = new MessageHub();
    /**
     * Filled from the client's callback threads and read by the test thread, hence concurrent
     * collections.
     */
    private final BlockingQueue<Object> userEvents = new LinkedBlockingQueue<>();
    private final List<Long> connectFailures = Collections.synchronizedList(new ArrayList<>());
    private final BlockingQueue<Long> connectAttempts = new LinkedBlockingQueue<>();
    private ConnServer server;
    private ConnClient client;

    @Before
    public void setUp() throws Exception {
        server = new ConnServer();
        ConnClient.ClientBuilder builder = new ConnClient.ClientBuilder(RuntimeEnvironment.getApplication());
        JSONObject atom = new JSONObject().put("cv", "BC1.0").put("lc", "zh");
        // Each call returns a new copy of the template, so changes the client makes to one set of
        // params cannot leak into the next; the checked JSONException is wrapped because the
        // supplier cannot throw it.
        builder.setParamsSupplier(() -> {
            try {
                return new JSONObject(atom.toString());
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        builder.setLogPrinter(new IKLogDelegate());
        builder.addConnStateObserver(connStateCenter);
        builder.addConnStateObserver(msgObserver);
        builder.addConnStateObserver(pushObserver);
        builder.addConnStateObserver(msgCenter);
        builder.addConnStateObserver(new ConnStats("test") {
            @Override
            public synchronized void onUserEvent(Object evt) {
                userEvents.add(evt);
            }

            @Override
            public synchronized void onConnectFailed(Throwable cause, long cost) {
                // Only arrival times are kept, so the backoff test can measure the gaps between
                // failed connects.
                connectFailures.add(System.currentTimeMillis());
            }

            @Override
            public synchronized void onReconnect() {
                connectAttempts.add(System.currentTimeMillis());
            }
        });
        builder.setUseFramedCodec(true);
        client = builder.build();
        // Set after build because the push observer needs the finished client.
        pushObserver.setConn(client);
    }

    @After
    public void tearDown() throws Exception {
        // Client first, so it stops before the server drops its sockets.
        client.close();
        server.close();
    }

    /** What LuBanCommManager.refresh hands on once the connection config is fetched. */
    private void pointAt(int port) {
        ConnConfig config = new ConnConfig();
        // A single local host, so every connect and reconnect goes to this one port.
        config.hosts = Collections.singletonList(new Address("127.0.0.1", port));
        config.linkSession = 7;
        client.updateConfig(config);
    }

    private JSONObject start() throws Exception {
        pointAt(server.getPort());
        Result result = new Result();
        client.connect(Uid.of(UID), result);
        // Blocks up to WAIT for the connect callback; 0 is the success code Result reports.
        assertEquals(0, result.code());
        return result.body;
    }

    @Test
    public void aMessageWithNoReplyTimesOut() throws Exception {
        start();
        JSONObject message = new JSONObject().put("b", new JSONObject().put("ev", "chat")).put("text", "hi");
        CompletableFuture<Integer> unanswered = new CompletableFuture<>();
        // A timeout of 1 on a message the server never answers; the callback must report 1001.
        client.sendMessage(SendRequest.newBuilder(UInt16.fromInt(0x4fff), message).setTimeout(1)
                .setCallback((code, text, json) -> unanswered.complete(code)).build());
        assertEquals(1001, (int) unanswered.get(WAIT, TimeUnit.MILLISECONDS));
    }

    @Test
    public void heartbeatStartsAfterLoginAndItsReplyIsTimed() throws Exception {
        start();
        assertNotNull(server.await(ConnServer.PING, WAIT));
        long end = System.currentTimeMillis() + WAIT;
        Object event;
        // Polls with the time left until the deadline, skipping other events. Once time runs out,
        // poll returns null and the assertion fails.
        do {
            event = userEvents.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        } while (event != null && !(event instanceof HeartbeatEvent));
        assertNotNull(event);
    }

    @Test
    public void reconnectsWithGrowingDelaysThenFromTheFirstAfterALoss() throws Exception {
        int port;
        // The socket is closed right away, so the port is free but nothing listens on it and each
        // connect fails.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server.close();
        pointAt(port);
        Result result = new Result();
        client.connect(Uid.of(UID), result);
        long end = System.currentTimeMillis() + 8000;
        while (connectFailures.size() < 5 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        List<Long> times = new ArrayList<>(connectFailures);
        // Each expected gap is 1.5 times the last: 400, 600, 900, 1350 ms. Five failures give
        // these four gaps, with an allowance of 50 ms early to 1500 ms late.
        long[] expected = {400, 600, 900, 1350};
        for (int i = 0; i < expected.length; i++) {
            long gap = times.get(i + 1) - times.get(i);
            assertTrue("gap " + i + ": " + gap, gap >= expected[i] - 50 && gap < expected[i] + 1500);
        }

        server = new ConnServer(port);
        // The connect started above is still pending; once a server listens on the port it must
        // end in success.
        assertEquals(0, result.code());
        server.await(ConnServer.LOGIN, WAIT);
        connectAttempts.clear();
        long dropped = System.currentTimeMillis();
        server.drop(UID);
        long again = connectAttempts.poll(WAIT, TimeUnit.MILLISECONDS) - dropped;
        // After a drop, the first retry comes after about the first delay, 350 to 1500 ms, not
        // after the grown one.
        assertTrue("first delay again after a loss: " + again, again >= 350 && again < 1500);
        assertNotNull(server.await(ConnServer.LOGIN, WAIT));
        assertTrue(within(client::isLoggedIn));
    }

    @Test
    public void rescodesMakeTheClientHandshakeAgain() throws Exception {
        start();
        server.await(ConnServer.HANDSHAKE, WAIT);
        server.await(ConnServer.LOGIN, WAIT);

        server.control(UID, 113);
        assertNotNull(server.await(ConnServer.HANDSHAKE, WAIT));
        // After this control code the client handshakes again, and its next login must carry
        // is_reload true.
        assertTrue(new JSONObject(server.await(ConnServer.LOGIN, WAIT).text).getJSONObject("bus_buf").getBoolean("is_reload"));

        int keyId = server.rotateKey(UID);
        // After a key rotation, the new handshake's third body byte must equal the key id the
        // server issued, and that login has no is_reload.
        assertEquals(keyId, server.await(ConnServer.HANDSHAKE, WAIT).body[2]);
        assertFalse(new JSONObject(server.await(ConnServer.LOGIN, WAIT).text).getJSONObject("bus_buf").has("is_reload"));
        // No further handshake within 500 ms: each trigger causes exactly one.
        assertNull(server.await(ConnServer.HANDSHAKE, 500));
        assertTrue(client.isLoggedIn());
    }

    @Test
    public void aRequestWhoseSendFailsLeavesNoListenerBehind() throws Exception {
        start();
        int listeners = client.getConnection().listeners.size();
        StringBuilder text = new StringBuilder();
        // Builds a message over 70000 characters; per its text, it is too long for one frame, so
        // its send fails.
        while (text.length() < 70000) {
            text.append("too long for one frame ");
        }
        CompletableFuture<Integer> failed = new CompletableFuture<>();
        client.sendMessage(SendRequest.newBuilder(UInt16.fromInt(0x4fff), new JSONObject().put("text", text)).setTimeout(0)
                .setCallback((code, message, json) -> failed.complete(code)).build());
        assertEquals(-1, (int) failed.get(WAIT, TimeUnit.MILLISECONDS));
        // The listener count must return to its pre-send size, so a failed send keeps no callback
        // registered.
        assertTrue(within(() -> client.getConnection().listeners.size() == listeners));
    }

    @Test
    public void aRetriedLogoutReportsToTheLogoutCaller() throws Exception {
        start();
        server.close();
        assertTrue(within(() -> !client.getConnection().isConnected()));
        BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
        client.disconnect(new ConnResultCallback() {
            @Override
            public void onFail(int errorCode, Throwable e, JSONObject jsBody) {
                codes.add(errorCode);
            }

            @Override
            public void onSuccess(JSONObject jsBody) {
                codes.add(0);
            }
        });
        // Both calls on this one callback report 1004: the first attempt, then the retry, reported
        // to the logout caller.
        assertEquals(Integer.valueOf(1004), codes.poll(WAIT, TimeUnit.MILLISECONDS));
        assertEquals("the retry's outcome", Integer.valueOf(1004), codes.poll(WAIT, TimeUnit.MILLISECONDS));
    }

    @Test
    public void closingTheClientStopsItsEventLoop() throws Exception {
        start();
        Connection connection = client.getConnection();
        client.close();
        // close() must shut down the connection's event loop, not just the socket.
        assertTrue(connection.eventLoop.awaitTermination(WAIT, TimeUnit.MILLISECONDS));
    }

    /**
     * Polls every 20 ms for up to WAIT and returns the condition's final value, so a condition
     * that turns true at the deadline still passes.
     */
    private static boolean within(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** A ConnResultCallback that a test waits on. */
    private static class Result implements ConnResultCallback {
        final CompletableFuture<Integer> done = new CompletableFuture<>();
        /**
         * Volatile because a client thread sets it while the test thread reads it after code().
         */
        volatile JSONObject body;

        @Override
        public void onFail(int errorCode, Throwable e, JSONObject jsBody) {
            body = jsBody;
            done.complete(errorCode);
        }

        @Override
        public void onSuccess(JSONObject jsBody) {
            body = jsBody;
            done.complete(0);
        }

        int code() throws Exception {
            // Throws TimeoutException if neither callback arrives within WAIT, which fails the
            // calling test.
            return done.get(WAIT, TimeUnit.MILLISECONDS);
        }
    }
}
