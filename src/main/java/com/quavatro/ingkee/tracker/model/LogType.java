package com.quavatro.ingkee.tracker.model;

import java.util.Locale;

/**
 * Kinds of tracked events; an event's md_etype is its kind's name in lower case.
 */
public enum LogType {
    ACTION,
    QUALITY;

    public static String getName(LogType type) {
        // Locale.US keeps the lower case the same on any device locale, e.g. "quality".
        return type.name().toLowerCase(Locale.US);
    }
}
