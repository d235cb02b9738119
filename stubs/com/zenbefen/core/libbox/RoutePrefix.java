// Stand-in for the VPN core's (libbox) route prefix: an address and its prefix length.
package com.zenbefen.core.libbox;

public class RoutePrefix {
    private final String address;
    private final int prefix;

    public RoutePrefix(String address, int prefix) {
        this.address = address;
        this.prefix = prefix;
    }

    public String address() {
        return address;
    }

    public int prefix() {
        return prefix;
    }
}
