/*
 * Callback contract for a single upload; the manager's tasks call it on the main looper through
 * the manager's handler.
 */
package app.upload;

public interface UploadListener {

    void onFailure(int errorCode, String error);

    void onProgress(long progress, long total);

    void onSuccess(String url, String md5);

}
