package com.quavatro.ingkee.autotrack;

/**
 * biz is read on each page shown, so a later change to it still applies.
 */
public class AutoTrackConfig {
    /** The business the automatic events are tracked under. */
    public String biz = "";
}
