// Stand-in for an obfuscated future callback: i on success, K on failure.
package L;

public interface c_2<V> {
    void i(V result);

    void K(Throwable t);
}
