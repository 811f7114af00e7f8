/*
 * Every field is a String, so duration and err_code travel as text; @Track fixes the event id and
 * the QUALITY log type.
 */
package com.obronix.common.user.trackData;

import com.quavatro.ingkee.tracker.annotation.Track;
import com.quavatro.ingkee.tracker.model.LogType;

/**
 * User SDK event: a login-code request's outcome.
 */
@Track(md_eid = "user_sdk_login_get_phone_code", md_etype = LogType.QUALITY)
public class UserSdkLoginGetPhoneCodeTrackData {
    public String trace_id;
    public String duration;
    public String err_code;
    public String err_msg;
}
