package com.obronix.common.verificationlib.api;

/**
 * Plain stand-in for the risk-verification SDK's request.
 */
public class VerificationRequest {
    public final long uid;
    public final String sid;
    public final String whiteWashName;
    public final int eventType;
    public String regin;
    public String encryptPhone;
    public String phoneText;

    public VerificationRequest(long uid, String sid, String whiteWashName, int eventType) {
        this.uid = uid;
        this.sid = sid;
        this.whiteWashName = whiteWashName;
        this.eventType = eventType;
    }

    public VerificationRequest withPhoneExtra(String regin, String encryptPhone, String phoneText) {
        this.regin = regin;
        this.encryptPhone = encryptPhone;
        this.phoneText = phoneText;
        return this;
    }
}
