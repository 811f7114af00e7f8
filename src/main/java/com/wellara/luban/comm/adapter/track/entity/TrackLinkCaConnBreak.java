/*
 * Plain holder with no logic; each field is a public String set by the caller before the record is
 * sent.
 */
package com.wellara.luban.comm.adapter.track.entity;

/**
 * The "link_ca_conn_break" tracking record.
 */
public class TrackLinkCaConnBreak {
    public String host;
    public String port;
    public String conn;
    public String cause;
    public String conn_state;
    public String net_status;
    public String net_score;
    public String stability_score;
    public String wait_score;
}
