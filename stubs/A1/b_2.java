// Stand-in for an obfuscated provider interface: get() hands out the value it provides.
package A1;

public interface b_2<T> {
    T get();
}
