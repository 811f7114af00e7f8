package com.obronix.common.user.api;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user as the server's login and profile replies carry it in "data".
 */
public class NvwaUserModel<P> {
    public long uid;
    public String sid;
    public P profile;
    public Object audit;
    /**
     * The JSON key "bind_info" differs from the field name, so keep the annotation.
     */
    @SerializedName("bind_info")
    public BindInfo[] bindInfo;
}
