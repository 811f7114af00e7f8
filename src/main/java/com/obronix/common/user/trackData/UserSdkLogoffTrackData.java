/*
 * Has the same four String fields as the logout and code events; only the @Track event id tells
 * this one apart.
 */
package com.obronix.common.user.trackData;

import com.quavatro.ingkee.tracker.annotation.Track;
import com.quavatro.ingkee.tracker.model.LogType;

/**
 * User SDK event: an account deletion's outcome.
 */
@Track(md_eid = "user_sdk_logoff", md_etype = LogType.QUALITY)
public class UserSdkLogoffTrackData {
    public String trace_id;
    public String duration;
    public String err_code;
    public String err_msg;
}
