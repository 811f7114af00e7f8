/*
 * Runnable posted to the main-thread handler when the server returned an effect URL; it reports
 * that URL, not the PUT URL, as success together with the file's hex MD5.
 */
package app.upload;

public class EffectTask implements Runnable {

    public final UploadProgressListener listener;
    public final String effectUrl;

    public EffectTask(UploadProgressListener listener, String effectUrl) {
        this.listener = listener;
        this.effectUrl = effectUrl;
    }

    @Override
    public void run() {
        listener.callback.listener.onSuccess(effectUrl, listener.fileModel.realMd5);
    }
}
