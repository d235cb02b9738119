/*
 * Single-element collection over an ImmutableMap: size is fixed at 1, iteration and array copying
 * go to the SingletonImmutableList, and membership is a lookup in the map.
 */
package app.util;

import java.util.Iterator;

public final class EntryOnlySet extends ImmutableCollection {
    public final transient ImmutableMap map;
    public final transient SingletonImmutableList entries;

    @Override
    public final int copyIntoArray(Object[] dst, int offset) {
        return this.entries.copyIntoArray(dst, offset);
    }

    @Override
    public final boolean contains(Object obj) {
        // An object counts as contained when the map returns a non-null value for it as a key.
        return this.map.get(obj) != null;
    }

    @Override
    public final Iterator iterator() {
        return this.entries.listIterator(0);
    }

    @Override
    public final int size() {
        return 1;
    }

    public EntryOnlySet(ImmutableMap immutableMap, SingletonImmutableList list) {
        this.map = immutableMap;
        this.entries = list;
    }
}
