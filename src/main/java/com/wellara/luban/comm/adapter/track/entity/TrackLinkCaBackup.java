/*
 * Plain holder with no logic; every field is a public String filled in by its caller.
 */
package com.wellara.luban.comm.adapter.track.entity;

/**
 * The "link_ca_backup" tracking record.
 */
public class TrackLinkCaBackup {
    public String cost;
    public String code;
    public String conn_state;
    public String msg_count;
}
