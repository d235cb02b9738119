package app.util;

/**
 * A thread waiting on a {@link StatusAlert}, linked to the next one waiting.
 */
public final class Waiter {
    /** Marks a stack that takes no more waiters. */
    public static final Waiter NONE = new Waiter();
    public volatile Thread thread;
    public volatile Waiter next;
}
