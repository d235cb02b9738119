// Stand-in for an obfuscated stored event: its row id (a), transport context (b) and event (c).
package z1;

public final class b_2 {
    public final long a;
    public final t1.c_2 b;
    public final t1.Event c;

    public b_2(long id, t1.c_2 context, t1.Event event) {
        a = id;
        b = context;
        c = event;
    }
}
