package com.obronix.common.newimcomponent.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * Content of an image message: its address and size.
 */
public class NWImageContent extends BaseMessageContent {
    /**
     * Width and height stay 0 when the JSON leaves them out.
     */
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
}
