package com.quavatro.ingkee.tracker;

/**
 * Bounds the tracker's queue and sets the pace of its uploads.
 */
public final class TrackerConstants {
    /** The most events the queue keeps; older ones are dropped first. */
    public static final int MAX_COUNT_RETAIN_IN_QUEUE = 500;
    /** Seconds between two uploads of the queue. */
    public static final int DEFAULT_RETRY_INTERVAL = 30;

    private TrackerConstants() {
    }
}
