/*
 * Gson-mapped group of server entries, read from the JSON key "server", plus an md5 string.
 * servers starts as an immutable empty list, so assign a new list rather than adding to it.
 */
package com.quavatro.ingkee.serviceinfo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class ServersModel implements Serializable {
    @SerializedName("md5")
    public String md5 = "";

    @SerializedName("server")
    public List<ServerModel> servers = Collections.emptyList();

    @Override
    public String toString() {
        return "ServersModel{" +
                "md5='" + md5 + '\'' +
                ", servers=" + servers +
                '}';
    }
}
