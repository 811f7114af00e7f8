package app.net.retry;

import app.conn.core.Connection;

/**
 * Decides when a Connection that lost its channel, or failed to get one, connects again.
 */
public interface Retryer {

    void attach(Connection connection);

    /**
     * Called when a connect fails or the channel drops. reason names the cause.
     */
    void retry(String reason);
}
