/*
 * Base response model read by Gson; isSuccess is true only when dm_error is 0, which also holds
 * when the field is absent.
 */
package com.obronix.common.network.api;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class BaseModel implements ProguardKeep {
    @SerializedName("dm_error")
    public int dm_error;
    @SerializedName("error_msg")
    public String error_msg;

    public static final int CODE_SUCCESS = 0;

    public boolean isSuccess() {
        return dm_error == CODE_SUCCESS;
    }
}
