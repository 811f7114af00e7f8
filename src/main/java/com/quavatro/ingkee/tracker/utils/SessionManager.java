package com.quavatro.ingkee.tracker.utils;

import android.content.Context;

/**
 * The tracker's session: one id per run of the app, made by the generator the tracker sets.
 */
public final class SessionManager {

    public interface SessionGenerator {
        String newSession();
    }

    private static SessionGenerator generator;
    /**
     * Stays empty until initializeIfNot runs with a generator set.
     */
    private static volatile String sessionId = "";

    private SessionManager() {
    }

    public static synchronized void setSessionGenerator(Context context, SessionGenerator sessionGenerator) {
        generator = sessionGenerator;
    }

    public static synchronized void initializeIfNot() {
        // The first call with a generator fixes the id, and later calls keep it. If the generator
        // gives an empty id, the next call asks again.
        if (sessionId.isEmpty() && generator != null) {
            sessionId = generator.newSession();
        }
    }

    public static String getSessionId() {
        return sessionId;
    }
}
