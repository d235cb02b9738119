/*
 * Collection of map entries that answers contains from the ImmutableMap and serves iteration and
 * array copying from an EntryListView over itself, built on first use by either method and then
 * reused.
 */
package app.util;

import java.util.Iterator;
import java.util.Map;

/**
 * Immutable set of map entries backed by a lazily created list view
 */
public final class ImmutableEntrySet extends ImmutableCollection {
    public final transient ImmutableMap map;
    public final transient Object[] entries;
    public final transient int count;

    @Override
    public final int copyIntoArray(Object[] dst, int offset) {
        if (cachedList == null) {
            cachedList = new EntryListView(this);
        }
        return cachedList.copyIntoArray(dst, offset);
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof Map.Entry)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) obj;
        Object key = entry.getKey();
        Object value = entry.getValue();
        // An entry matches only when its value is non-null and equals the map's value for its key,
        // so entries with null values never match.
        return value != null && value.equals(this.map.get(key));
    }

    @Override
    public final Iterator iterator() {
        if (cachedList == null) {
            cachedList = new EntryListView(this);
        }
        return cachedList.listIterator(0);
    }

    @Override
    public final int size() {
        return this.count;
    }

    public ImmutableEntrySet(ImmutableMap immutableMap, Object[] entries) {
        this.map = immutableMap;
        this.entries = entries;
        // size reports 1 whatever the length of entries.
        this.count = 1;
    }
}
