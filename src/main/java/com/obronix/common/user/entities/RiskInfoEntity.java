/*
 * Maps the risk_info object, which sits under data in a server reply, onto the public fields below
 * by their JSON keys, using NwGson for the mapping.
 */
package com.obronix.common.user.entities;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import org.json.JSONObject;

@Keep
public class RiskInfoEntity {
    @SerializedName("regin")
    public String regin;
    @SerializedName("event_type")
    public int eventType;
    @SerializedName("phone")
    public String phoneText;
    @SerializedName("whitewash_name")
    public String whiteWashName;
    //加密的手机号
    @SerializedName("encrypt_phone")
    public String encryptPhone;

    public RiskInfoEntity () {

    }

    /**
     * Returns null when data or risk_info is missing, or when the text or its fields cannot be
     * parsed. The exception is printed and swallowed, so callers must check for null rather than
     * catch.
     */
    public static RiskInfoEntity fromNetResponse(String response) {
        try {
            // optJSONObject yields null for a missing or non-object key instead of throwing, so
            // each level is null-checked.
            JSONObject jsonObject = new JSONObject(response).optJSONObject("data");
            JSONObject json = jsonObject != null ? jsonObject.optJSONObject("risk_info") : null;
            return json != null ? NwGson.get().fromJson(json.toString(), RiskInfoEntity.class) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
