// Stand-in for an obfuscated critical section: execute runs the guarded work and returns its result.
package v1;

public interface b_2<T> {
    T execute();
}
