// Stand-in for an obfuscated function used by the event store (on a database or a cursor).
package z1;

public interface e_2<T> {
    Object apply(T value);
}
