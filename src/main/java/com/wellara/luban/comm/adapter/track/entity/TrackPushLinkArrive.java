package com.wellara.luban.comm.adapter.track.entity;

/**
 * The "push_link_arrive" tracking record.
 */
public class TrackPushLinkArrive {
    /**
     * uid and taskid are held as strings, not numbers.
     */
    public String uid;
    public String taskid;
}
