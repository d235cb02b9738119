package app.util;

/**
 * Atomic operations on the fields of a {@link StatusAlert} and its {@link Waiter}s.
 */
public abstract class AtomicHelper {
    /** Swaps the listener stack for {@link QueueNode#EMPTY}; returns the old head. */
    public abstract QueueNode getAndClearHead(StatusAlert statusAlert);

    /** Swaps the waiter stack for {@link Waiter#NONE}; returns the old head. */
    public abstract Waiter getAndClearState(StatusAlert statusAlert);

    public abstract void putNext(Waiter waiter, Waiter next);

    public abstract void putThread(Waiter waiter, Thread thread);

    public abstract boolean casHead(StatusAlert statusAlert, QueueNode expect, QueueNode update);

    public abstract boolean casResult(StatusAlert statusAlert, Object expect, Object update);

    public abstract boolean casState(StatusAlert statusAlert, Waiter expect, Waiter update);
}
