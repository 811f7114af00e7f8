package com.obronix.common.user.api;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a bind or rebind: the user's bound accounts after it.
 */
public class PhoneBindInfoModel {
    /**
     * Null when the reply carries no "bind_info" key.
     */
    @SerializedName("bind_info")
    public BindInfo[] bindInfo;
}
