/*
 * Carries a byte-count snapshot from the network layer's progress callback onto the main thread,
 * where run passes current and total unchanged to the caller's listener.
 */
package app.upload;

public class ProgressTask implements Runnable {

    public final UploadProgressListener listener;
    public final long current;
    public final long total;

    public ProgressTask(UploadProgressListener listener, long current, long total) {
        this.listener = listener;
        this.current = current;
        this.total = total;
    }

    @Override
    public void run() {
        listener.callback.listener.onProgress(current, total);
    }
}
