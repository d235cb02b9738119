package app.util;

/**
 * A {@link Binding} whose encoding is given as an {@link Encoding}.
 */
public final class Word extends Binding {
    public Word(int tag, Encoding encoding) {
        super(tag, encoding);
    }
}
