package com.obronix.common.user.trackData;

import com.quavatro.ingkee.tracker.annotation.Track;
import com.quavatro.ingkee.tracker.model.LogType;

/**
 * User SDK event: the SDK was initialised.
 */
@Track(md_eid = "user_sdk_init", md_etype = LogType.QUALITY)
public class UserSdkInitTrackData {
}
