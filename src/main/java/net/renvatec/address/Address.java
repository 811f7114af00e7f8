/*
 * Host and port pair with value equality; isValid accepts only a non-null address with a non-empty
 * host and a positive port.
 */
package net.renvatec.address;

import android.text.TextUtils;

public class Address {
    public final String host;
    public final int port;

    public Address(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static boolean isValid(Address addr) {
        return addr != null && !TextUtils.isEmpty(addr.host) && addr.port > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison, so an instance of a subclass never equals an Address; host
        // compares null-safely, and two null hosts count as equal.
        if (o == null || Address.class != o.getClass()) return false;

        Address address = (Address) o;

        return port == address.port && !(host != null ? !host.equals(address.host) : address.host != null);

    }

    @Override
    public int hashCode() {
        int result = host != null ? host.hashCode() : 0;
        result = 31 * result + port;
        return result;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
