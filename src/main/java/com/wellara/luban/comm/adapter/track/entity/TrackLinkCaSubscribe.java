/*
 * Plain holder with no logic; every field is a public String set by its caller.
 */
package com.wellara.luban.comm.adapter.track.entity;

/**
 * The "link_ca_subscribe" tracking record.
 */
public class TrackLinkCaSubscribe {
    public String stat;
    public String host;
    public String port;
    public String cost;
    public String cause;
    public String conn_state;
}
