/*
 * Uses the same trace, duration and error fields as the logoff event; the @Track id marks it as a
 * logout.
 */
package com.obronix.common.user.trackData;

import com.quavatro.ingkee.tracker.annotation.Track;
import com.quavatro.ingkee.tracker.model.LogType;

/**
 * User SDK event: a logout request's outcome.
 */
@Track(md_eid = "user_sdk_logout", md_etype = LogType.QUALITY)
public class UserSdkLogoutTrackData {
    public String trace_id;
    public String duration;
    public String err_code;
    public String err_msg;
}
