/*
 * Gson model for a jump entry whose fields map to short JSON keys through @SerializedName; @Keep
 * stops code shrinking from removing or renaming the class.
 */
package com.obronix.common.network.api;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class JumpEntity {
    /**
     * jump_type
     */
    @SerializedName("jt")
    public int jt;

    /**
     * 路由表
     */
    @SerializedName("url")
    public String url;

    /**
     * 标题
     */
    @SerializedName("tt")
    public String tt;

    /**
     * 文案
     */
    @SerializedName("ctt")
    public String ctt;

    /**
     * 图片
     */
    @SerializedName("cfm")
    public String cfm;

    /**
     * 动画标题
     */
    @SerializedName("ccl")
    public String ccl;

    /**
     * 是否需要登录
     */
    @SerializedName("una")
    public boolean una;

}
