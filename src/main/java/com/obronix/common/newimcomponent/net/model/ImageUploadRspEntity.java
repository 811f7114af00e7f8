package com.obronix.common.newimcomponent.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * Where an uploaded chat image is served.
 */
public class ImageUploadRspEntity {
    /**
     * Null when the reply has no "url" key, since Gson leaves it unset.
     */
    @SerializedName("url")
    public String url;
}
