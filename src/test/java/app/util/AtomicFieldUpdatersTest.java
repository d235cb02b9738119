/*
 * Builds an AtomicFieldUpdaters helper from five reflective updaters over Waiter and StatusAlert
 * fields, then checks each operation: plain puts on the waiter fields, compare-and-set on state,
 * head and result, and get-and-clear on state and head. The updaters are bound by field name and
 * type, so renaming or retyping those fields breaks construction of the helper.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import org.junit.Test;

public class AtomicFieldUpdatersTest {
    /**
     * newUpdater checks when it is called that each named field exists with the given type and is
     * volatile. A mismatch throws while the test instance is built, before any assertion runs.
     */
    private final AtomicHelper helper = new AtomicFieldUpdaters(
            AtomicReferenceFieldUpdater.newUpdater(Waiter.class, Thread.class, "thread"),
            AtomicReferenceFieldUpdater.newUpdater(Waiter.class, Waiter.class, "next"),
            AtomicReferenceFieldUpdater.newUpdater(StatusAlert.class, Waiter.class, "state"),
            AtomicReferenceFieldUpdater.newUpdater(StatusAlert.class, QueueNode.class, "head"),
            AtomicReferenceFieldUpdater.newUpdater(StatusAlert.class, Object.class, "result"));

    @Test
    public void updatesFutureAndWaiterFields() {
        StatusAlert alert = new StatusAlert();
        Waiter waiter = new Waiter();
        Waiter other = new Waiter();
        helper.putThread(waiter, Thread.currentThread());
        helper.putNext(waiter, other);
        assertSame(Thread.currentThread(), waiter.thread);
        assertSame(other, waiter.next);

        assertTrue(helper.casState(alert, null, waiter));
        // Refused because state now holds waiter, not other; compare-and-set only succeeds when
        // the expected value is the current one.
        assertFalse(helper.casState(alert, other, null));
        assertSame(waiter, helper.getAndClearState(alert));
        // Clearing leaves the sentinel Waiter.NONE rather than null, so a later casState expecting
        // null would not match.
        assertSame(Waiter.NONE, alert.state);

        QueueNode node = new QueueNode(() -> { }, Runnable::run);
        assertTrue(helper.casHead(alert, null, node));
        // Head is now node, so a swap that expects null is refused.
        assertFalse(helper.casHead(alert, null, QueueNode.EMPTY));
        assertSame(node, helper.getAndClearHead(alert));
        // The cleared head is the shared QueueNode.EMPTY sentinel, and its action is null.
        assertSame(QueueNode.EMPTY, alert.head);
        assertNull(alert.head.action);

        assertTrue(helper.casResult(alert, null, "done"));
        assertFalse(helper.casResult(alert, null, "again"));
        assertFalse(helper.casResult(alert, new String("done"), "again")); // identity, not equals
        assertSame("done", alert.result);
    }
}
