/*
 * Runnable posted when the PUT of the file fails; it reports code 1005 to the caller's listener
 * and drops the network layer's own error.
 */
package app.upload;

public class UploadFailedTask implements Runnable {

    public final UploadProgressListener listener;

    public UploadFailedTask(UploadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.listener.onFailure(1005, "Upload Error");
    }
}
