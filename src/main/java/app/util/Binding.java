package app.util;

/**
 * A message field's tag and how its integers are encoded.
 */
public class Binding {
    public final int tag;
    public final Enum<?> encoding;

    public Binding(int tag, Enum<?> encoding) {
        this.tag = tag;
        this.encoding = encoding;
    }
}
