/*
 * Allows up to ten retries, each started at once with zero delay.
 */
package net.jalvovia.retry;

public class DefaultRetryPolicy implements RetryPolicy {
    public DefaultRetryPolicy() {
    }

    public int getMaxRetries() {
        return 10;
    }

    public long getRetryDelay(int count) {
        return 0L;
    }
}
