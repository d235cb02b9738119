/*
 * Singly linked node pairing a Runnable with its Owner; the shared EMPTY node has both null and
 * marks a head cleared by getAndClearHead.
 */
package app.util;

public final class QueueNode {
    public static final QueueNode EMPTY = new QueueNode();
    public final Runnable action;
    public final Owner owner;
    public QueueNode next;

    public QueueNode() {
        action = null;
        owner = null;
    }

    public QueueNode(Runnable runnable, Owner owner) {
        this.action = runnable;
        this.owner = owner;
    }
}
