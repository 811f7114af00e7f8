/*
 * Gson-mapped server entry holding a url and a key, both starting as empty strings. Equality
 * compares both fields, while the hash uses only the key.
 */
package com.quavatro.ingkee.serviceinfo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerModel implements Serializable {
    @SerializedName("url")
    public String url = "";

    @SerializedName("key")
    public String key = "";

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ServerModel.class != obj.getClass()) {
            return false;
        }

        ServerModel that = (ServerModel) obj;

        // Each field is compared null-tolerantly: two null urls match, and a null url never
        // matches a non-null one.
        if (url != null ? !url.equals(that.url) : that.url != null) {
            return false;
        }
        return key != null ? key.equals(that.key) : that.key == null;
    }

    @Override
    public int hashCode() {
        // Hashing on key alone stays consistent with equals, since equal models always share a
        // key. Entries that differ only by url land in the same bucket.
        return key != null ? key.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ServerModel{" +
                "url='" + url + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
