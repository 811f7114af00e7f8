/*
 * Plain holder with no logic; every one of its fields is a public String set by the caller.
 */
package com.wellara.luban.comm.adapter.track.entity;

/**
 * The "link_ca_unsubscribe" tracking record.
 */
public class TrackLinkCaUnsubscribe {
    public String stat;
    public String host;
    public String port;
    public String cost;
    public String cause;
    public String conn_state;
}
