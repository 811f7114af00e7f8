/*
 * Plain holder with no logic; every field is a public String that the caller sets before the
 * record is sent.
 */
package com.wellara.luban.comm.adapter.track.entity;

/**
 * The "link_ca_connect" tracking record.
 */
public class TrackLinkCaConnect {
    public String stat;
    public String host;
    public String port;
    public String cost;
    public String cause;
    public String conn_state;
    public String net_status;
    public String net_score;
    public String stability_score;
    public String wait_score;
}
