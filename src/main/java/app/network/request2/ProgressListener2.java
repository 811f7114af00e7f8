package app.network.request2;

/**
 * Progress callbacks, posted to the main thread by the progress bodies.
 */
public interface ProgressListener2 {
    /**
     * progress is currentBytes divided by totalBytes.
     */
    void onProgress(long currentBytes, long totalBytes, float progress, long speedPerSecond);
    void onError(o.e_2 request, Throwable error);
}
