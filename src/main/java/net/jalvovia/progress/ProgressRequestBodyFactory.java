/*
 * Static shortcut that wraps a request body in a ProgressRequestBody reporting to the given
 * listener.
 */
package net.jalvovia.progress;

import app.network.request.ProgressListener;

import okhttp3.RequestBody;

public class ProgressRequestBodyFactory {
    public ProgressRequestBodyFactory() {
    }

    public static ProgressRequestBody create(RequestBody body, ProgressListener listener) {
        return new ProgressRequestBody(body, listener);
    }
}
