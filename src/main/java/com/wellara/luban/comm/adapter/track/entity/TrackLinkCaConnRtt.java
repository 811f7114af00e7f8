/*
 * Plain holder with no logic; each field is a public String that the caller sets before sending.
 */
package com.wellara.luban.comm.adapter.track.entity;

/**
 * The "link_ca_conn_rtt" tracking record.
 */
public class TrackLinkCaConnRtt {
    public String rtt;
    public String coutry;
    public String provience;
    public String city;
    public String net_status;
    public String net_score;
    public String stability_score;
    public String wait_score;
}
