/*
 * A read-only list that subclasses define only through get and size. Iteration walks indices from
 * a start position, calling get for each index.
 */
package app.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Read-only list read by index.
 */
public abstract class ImmutableList extends ImmutableCollection {
    public abstract Object get(int index);

    @Override
    public Iterator iterator() {
        return listIterator(0);
    }

    /** Iterates the elements from index on. */
    public Iterator listIterator(int index) {
        return new Iterator() {
            int next = index;

            @Override
            public boolean hasNext() {
                // size() is read again on every check, so the bound always uses the list's current
                // size.
                return next < size();
            }

            @Override
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // The post-increment reads the current index, then advances. Past the end the
                // iterator throws instead of calling get.
                return get(next++);
            }
        };
    }
}
