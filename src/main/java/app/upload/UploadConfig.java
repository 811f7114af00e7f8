/*
 * Supplies the token endpoint, user id and business name that UploadManager reads before it starts
 * an upload.
 */
package app.upload;

public interface UploadConfig {

    String getTokenUrl();

    String getUid();

    String getBizName();

}
