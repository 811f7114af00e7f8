/*
 * Runnable posted when the token response lacks a usable first entry with headers; it reports code
 * 1004 to the caller's listener.
 */
package app.upload;

public class TokenFailedTask implements Runnable {

    public final UploadCallback callback;

    public TokenFailedTask(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.listener.onFailure(1004, "Get Token Failed");
    }
}
