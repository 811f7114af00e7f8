/*
 * Plain holder with no logic; every field is a public String.
 */
package com.wellara.luban.comm.adapter.track.entity;

/**
 * The "push_link_syn" tracking record.
 */
public class TrackPushLinkSyn {
    public String uid;
    public String taskid;
    public String stat;
    public String cause;
}
