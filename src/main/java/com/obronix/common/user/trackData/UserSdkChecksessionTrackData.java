package com.obronix.common.user.trackData;

import com.quavatro.ingkee.tracker.annotation.Track;
import com.quavatro.ingkee.tracker.model.LogType;

/**
 * User SDK event: a session check's outcome; sid_valid is "1" or "0".
 */
@Track(md_eid = "user_sdk_checksession", md_etype = LogType.QUALITY)
public class UserSdkChecksessionTrackData {
    public String sid_valid;
    /**
     * Every field is a string, so the duration and the codes are sent as text.
     */
    public String trace_id;
    public String duration;
    public String err_code;
    public String err_msg;
}
