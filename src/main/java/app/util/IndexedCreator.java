package app.util;

/**
 * {@link ParcelableCreator} under another name.
 */
public final class IndexedCreator extends ParcelableCreator {
    public IndexedCreator(int kind) {
        super(kind);
    }
}
