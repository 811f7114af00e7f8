/*
 * Runnable that reports success with the PUT target URL from the token response and the file's hex
 * MD5; it is used when no effect URL came back.
 */
package app.upload;

public class FinishedTask implements Runnable {

    public final UploadProgressListener listener;

    public FinishedTask(UploadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.listener.onSuccess(listener.fileModel.uploadUrlEntity.url, listener.fileModel.realMd5);
    }
}
