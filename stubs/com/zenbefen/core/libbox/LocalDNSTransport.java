// Stand-in for the VPN core's (libbox) local DNS transport interface: the members the app implements.
package com.zenbefen.core.libbox;

public interface LocalDNSTransport {
    boolean raw();

    void exchange(ExchangeContext ctx, byte[] message);

    void lookup(ExchangeContext ctx, String network, String domain);
}
