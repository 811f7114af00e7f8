package com.quavatro.ingkee.file.upload.model;

import java.util.ArrayList;

/**
 * The "resource" list of a token request: one entry for each file.
 */
public class ReqUploadUrlParamEntity extends ArrayList<ReqUploadUrlParamEntity.Resource> {

    /**
     * Describes one file; the list as a whole is the array of entries.
     */
    public static class Resource {
        public String type;
        public long length;
        /** Base64 of the file's md5. */
        public String md5;
        public String task;
        public String opt;
    }
}
