package com.obronix.common.newimcomponent.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * Content of a message; for text the text itself, for an image its address.
 */
public class BaseMessageContent {
    /**
     * Subclasses such as NWImageContent add their fields beside this JSON key.
     */
    @SerializedName("content")
    public String content;
}
