package app.net.retry;

import app.conn.core.Connection;
import app.lib.kit.net.conn.protocol.timer.Backoff;
import app.luban.core.NetworkConfig;

/**
 * Connects again after a Backoff delay. Failed attempts leave the state at 1 and the delay grows;
 * a retry for a connection that had got through (state 2 or more) starts from the first delay.
 */
public class BackoffRetryer implements Retryer {
    public final NetworkConfig config;
    public final Backoff backoff;
    public Connection connection;

    public BackoffRetryer(NetworkConfig config, int initialDelay, float factor, int maxDelay) {
        this.config = config;
        this.backoff = new Backoff(initialDelay, factor, maxDelay);
    }

    @Override
    public void attach(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void retry(String reason) {
        // Resets before scheduling, so a drop after a working connection waits initialDelay, not
        // the grown delay.
        if (connection.getState() >= 2) {
            backoff.reset();
        }
        // Does nothing while a retry is pending. attach must be called first, because connection
        // is null until then.
        backoff.schedule(config.getScheduler(), () -> connection.connect(reason));
    }
}
