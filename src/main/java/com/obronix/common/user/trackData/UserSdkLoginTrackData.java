package com.obronix.common.user.trackData;

import com.quavatro.ingkee.tracker.annotation.Track;
import com.quavatro.ingkee.tracker.model.LogType;

/**
 * User SDK event: a login request's outcome (login_type 1 phone code, 2 WeChat, 3 QQ).
 */
@Track(md_eid = "user_sdk_login", md_etype = LogType.QUALITY)
public class UserSdkLoginTrackData {
    /**
     * The number as text, "1", "2" or "3", as listed above.
     */
    public String login_type;
    public String trace_id;
    public String duration;
    public String err_code;
    public String err_msg;
}
