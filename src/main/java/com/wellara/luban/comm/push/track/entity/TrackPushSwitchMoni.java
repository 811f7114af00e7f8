package com.wellara.luban.comm.push.track.entity;

/**
 * The "push_switch_moni" tracking record.
 */
public class TrackPushSwitchMoni {
    /**
     * The only field: the record carries nothing but this status string.
     */
    public String status;
}
