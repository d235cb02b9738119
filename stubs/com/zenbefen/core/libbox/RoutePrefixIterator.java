// Stand-in for the VPN core's (libbox) route prefix iterator.
package com.zenbefen.core.libbox;

public interface RoutePrefixIterator {
    boolean hasNext();

    RoutePrefix next();
}
