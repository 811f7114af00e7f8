package com.wellara.luban.comm.adapter.track.entity;

/**
 * The "push_link_ack" tracking record.
 */
public class TrackPushLinkAck {
    /**
     * uid and taskid are held as strings, not numbers.
     */
    public String uid;
    public String taskid;
}
