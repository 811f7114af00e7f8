/*
 * Receives byte progress, fraction done and speed, or a failed call's error.
 */
package app.network.request;

import okhttp3.Call;

public interface ProgressListener {
    void onProgress(long currentBytes, long totalBytes, float progress, long speedPerSecond);
    void onError(Call request, Throwable error);
}
