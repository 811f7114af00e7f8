package com.wellara.core.network.http;

/**
 * The course of one upload: started, bytes sent, failed or finished.
 */
public interface ProgressListener {
    void onStart();

    /**
     * progress is the bytes sent so far, out of total bytes.
     */
    void onProgress(long progress, long total, boolean singleBlock, int blockIndex);

    void onFailure(int errorCode, String error);

    void onFinished();
}
