// Stand-in for a critical section: execute runs the guarded work and returns its result.
package eventstore;

public interface CriticalSection<T> {
    T execute();
}
