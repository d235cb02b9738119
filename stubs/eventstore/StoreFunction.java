// Stand-in for a function used by the event store (on a database or a cursor).
package eventstore;

public interface StoreFunction<T> {
    Object apply(T value);
}
