package app.util;

import java.util.AbstractCollection;

/**
 * Read-only collection: every change throws UnsupportedOperationException.
 */
public abstract class ImmutableCollection extends AbstractCollection {
    /** The list view of this collection, made on first use. */
    transient ImmutableList cachedList;

    /** Copies the elements into dst from offset on; returns the index after the last one. */
    public int copyIntoArray(Object[] dst, int offset) {
        for (Object element : this) {
            dst[offset++] = element;
        }
        return offset;
    }
}
