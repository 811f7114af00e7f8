/*
 * Process-wide entry point that holds the UploadConfig UploadManager reads on each upload;
 * setConfig must be called first, or uploads fail with code 1006.
 */
package app.upload;

public class UploadFacade {

    public static final UploadFacade instance = new UploadFacade();
    public UploadConfig config = null;

    public static UploadFacade getInstance() {
        return instance;
    }

    public void setConfig(UploadConfig config) {
        this.config = config;
    }

    public UploadConfig getConfig() {
        return config;
    }

    /**
     * A fresh UploadManager is created per call and gets no extra parameters, so the task name is
     * generated from the business name and the current time.
     */
    public void upload(String type, String filePath, String opt, UploadListener listener) {
        new UploadManager().upload(type, filePath, null, null, opt, listener);
    }
}
