/*
 * Passes the network layer's PUT callbacks on to the caller's UploadListener, posting each event
 * as a task on the manager's main-thread handler. It shares the UploadFileModel that
 * UploadCallback filled from the token response, so onFinished can pick which URL to report.
 */
package app.upload;

import com.wellara.core.network.http.ProgressListener;
import com.quavatro.ingkee.file.upload.model.UploadFileModel;

public class UploadProgressListener implements ProgressListener {

    public final UploadCallback callback;
    public final UploadFileModel fileModel;

    public UploadProgressListener(UploadCallback callback, UploadFileModel fileModel) {
        this.callback = callback;
        this.fileModel = fileModel;
    }

    /**
     * The start of the transfer is not reported to the caller.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(long progress, long total, boolean singleBlock, int blockIndex) {
        if (callback.listener != null) {
            UploadManager.getHandler(callback.manager).post(new ProgressTask(this, progress, total));
        }
    }

    @Override
    public void onFailure(int errorCode, String error) {
        // The network error code and message are replaced by code 1005.
        if (callback.listener != null) {
            UploadManager.getHandler(callback.manager).post(new UploadFailedTask(this));
        }
    }

    @Override
    public void onFinished() {
        if (fileModel != null) {
            if (fileModel.uploadUrlEntity != null) {
                // An effect URL, when present, is reported instead of the PUT URL and the fallback
                // below is skipped; otherwise the PUT URL is reported.
                String effectUrl = fileModel.uploadUrlEntity.effect_url;
                if (effectUrl != null) {
                    if (callback.listener != null) {
                        UploadManager.getHandler(callback.manager).post(new EffectTask(this, effectUrl));
                    }
                    return;
                }
            }
        }
        if (callback.listener != null) {
            UploadManager.getHandler(callback.manager).post(new FinishedTask(this));
        }
    }
}
