package net.jalvovia.progress;

import app.network.request2.ProgressListener2;

import o.z;

public class ProgressRequestBodyFactory {
    public ProgressRequestBodyFactory() {
    }

    /**
     * Wraps body so that writing it reports upload progress to listener.
     */
    public static ProgressRequestBody create(z body, ProgressListener2 listener) {
        return new ProgressRequestBody(body, listener);
    }
}
