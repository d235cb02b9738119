// Stand-in for an obfuscated event uploader; c holds the event store it works on.
package y1;

public final class g_2 {
    public final Object c;

    public g_2(Object store) {
        c = store;
    }
}
