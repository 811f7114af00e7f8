package com.obronix.common.user.util;

/**
 * Stops a call that the SDK's state can't serve, with the reason as the message.
 */
public final class Assert {

    private Assert() {
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            // Unchecked, so callers need not declare it; the message carries the reason.
            throw new IllegalStateException(message);
        }
    }
}
