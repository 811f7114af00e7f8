/*
 * Carries the seq_id field from the old-phone rebind check reply, mapped by Gson.
 */
package com.obronix.common.user.api.login;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class OldPhoneRebindRespondModel implements ProguardKeep {

    @SerializedName("seq_id")
    public String seqId;
}
