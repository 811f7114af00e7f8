package com.quavatro.ingkee.file.upload.model;

import java.util.List;

/**
 * Whose files ask for upload addresses, and the files.
 */
public class ReqUploadUrlModel {
    public String uid;
    /**
     * One entry per file to upload, all for the same uid.
     */
    public List<UploadFileModel> entityList;
}
