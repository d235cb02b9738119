package app.util;

import java.util.AbstractMap;
import java.util.Objects;

/**
 * The entries of an {@link ImmutableEntrySet} as a list, read from its alternating keys and values.
 */
public final class EntryListView extends ImmutableList {
    public final ImmutableEntrySet set;

    public EntryListView(ImmutableEntrySet set) {
        this.set = set;
    }

    @Override
    public Object get(int index) {
        Objects.checkIndex(index, set.count);
        return new AbstractMap.SimpleImmutableEntry(set.entries[2 * index], set.entries[2 * index + 1]);
    }

    @Override
    public int size() {
        return set.count;
    }
}
