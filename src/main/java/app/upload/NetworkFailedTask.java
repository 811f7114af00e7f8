/*
 * Runnable posted when the token request fails at the network level; it reports code 1004 to the
 * caller's listener.
 */
package app.upload;

public class NetworkFailedTask implements Runnable {

    public final UploadCallback callback;

    public NetworkFailedTask(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.listener.onFailure(1004, "Get Token Failed");
    }
}
