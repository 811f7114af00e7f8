package com.quavatro.ingkee.file.upload.model;

/**
 * One file on its way up: what it is, its md5 (hex and Base64), and the address it goes to.
 */
public class UploadFileModel {
    public String filePath;
    public String type;
    public long length;
    public String task;
    public String opt;
    /**
     * realMd5 is the hex form; base64 is what Resource.md5 takes.
     */
    public String realMd5;
    public String base64;
    public UploadUrlResultEntity.UploadUrlEntity uploadUrlEntity;
    public int uploadState;
}
