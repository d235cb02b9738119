package app.util;

/**
 * A future's state, changed through an {@link AtomicHelper}: its result, its stack of listeners
 * (head) and its stack of waiting threads (state).
 */
public class StatusAlert {
    public volatile Object result;
    public volatile QueueNode head;
    public volatile Waiter state;
}
