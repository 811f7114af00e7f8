package com.quavatro.ingkee.file.upload.model;

import java.util.List;
import java.util.Map;

/**
 * A token reply: for each file, where to PUT it, the headers to send, and the address it is seen
 * at afterwards (effect_url).
 */
public class UploadUrlResultEntity {
    public List<UploadUrlEntity> response;

    public static class UploadUrlEntity {
        public String url;
        /**
         * Header names map to lists because one header may carry several values.
         */
        public Map<String, List<String>> headers;
        public String effect_url;
    }
}
