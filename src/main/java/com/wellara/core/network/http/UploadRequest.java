package com.wellara.core.network.http;

import com.wellara.core.network.model.BaseRequest;

/**
 * Sends the file at filePath as the body, typed contentType.
 */
public class UploadRequest extends BaseRequest {
    public String filePath;
    /**
     * The Content-Type the file body is sent with.
     */
    public String contentType;
}
