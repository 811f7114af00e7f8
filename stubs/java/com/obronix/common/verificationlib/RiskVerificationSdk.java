package com.obronix.common.verificationlib;

import com.obronix.common.verificationlib.api.VerificationCallback;
import com.obronix.common.verificationlib.api.VerificationRequest;

/**
 * Plain stand-in for the risk-verification SDK (an outside service, not rebuilt): it has no
 * challenge to show, so every verification ends as cancelled.
 */
public final class RiskVerificationSdk {
    private static final RiskVerificationSdk INSTANCE = new RiskVerificationSdk();

    public static RiskVerificationSdk getInstance() {
        return INSTANCE;
    }

    public void verify(VerificationRequest request, VerificationCallback callback) {
        callback.onCancel();
    }
}
