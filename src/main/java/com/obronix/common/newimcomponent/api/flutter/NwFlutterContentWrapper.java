package com.obronix.common.newimcomponent.api.flutter;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

/**
 * Content of a type registered from Flutter: the content as Dart gave or reads it.
 */
public class NwFlutterContentWrapper extends BaseMessageContent {
    /**
     * This is the key Dart reads and writes, so renaming it breaks Flutter content.
     */
    @SerializedName("real_data_content_only_for_flutter")
    public Object realDataContent;
}
