/*
 * Drains a RoutePrefixIterator into a new list of PrefixEntry address/prefix pairs, and returns
 * the shared Kotlin EmptyList for a null iterator.
 */
package app.util;

import com.zenbefen.core.libbox.RoutePrefix;
import com.zenbefen.core.libbox.RoutePrefixIterator;

import java.util.ArrayList;
import java.util.List;

import app.network.PrefixEntry;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public abstract class RoutePrefixConverter {
    public static List toPrefixList(RoutePrefixIterator iterator) {
        if (iterator == null) {
            return EmptyList.INSTANCE;
        }
        List<PrefixEntry> destination = new ArrayList<>();
        while (iterator.hasNext()) {
            RoutePrefix prefix = iterator.next();
            String address = prefix.address();
            // A null address throws NullPointerException here, leaving the partly built list
            // behind.
            Intrinsics.checkNotNullExpressionValue(address, "address(...)");
            PrefixEntry prefixEntry = new PrefixEntry(address, prefix.prefix());
            destination.add(prefixEntry);
        }
        return destination;
    }
}
