package com.obronix.common.verificationlib.api;

/**
 * Plain stand-in for the risk-verification SDK's callback; a caller overrides what it hears.
 */
public interface VerificationCallback {

    default void onSuccess() {
    }

    default void onFailed() {
    }

    default void onCancel() {
    }

    default void onError(int code, String message) {
    }
}
