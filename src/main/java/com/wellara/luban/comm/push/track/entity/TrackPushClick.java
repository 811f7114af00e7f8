/*
 * Plain holder with no logic; is_notify and notify_enabled are ints, and every other field is a
 * String the caller sets.
 */
package com.wellara.luban.comm.push.track.entity;

/**
 * The "lb_push_click" tracking record.
 */
public class TrackPushClick {
    public String task_id;
    public String timestamp;
    public String msg_timestamp;
    public String agg_type;
    public String push_type;
    public int is_notify;
    public int notify_enabled;
    public String brand;
    public String model;
    public String build_incremental;
}
