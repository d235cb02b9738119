// Stand-in for a camera interop container that holds a wrapped capture callback in b.
package v;

public final class l_2 {
    public final Object b;

    public l_2(Object b) {
        this.b = b;
    }
}
