/*
 * Gives the retry limit and the millisecond delay before numbered attempt count, starting at 1.
 */
package net.jalvovia.retry;

/**
 * see RetryableCall
 */
public interface RetryPolicy {
    int getMaxRetries();

    long getRetryDelay(int count);

}
