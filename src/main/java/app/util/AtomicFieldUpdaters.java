/*
 * Implements the AtomicHelper operations by applying five caller-supplied
 * AtomicReferenceFieldUpdater instances to StatusAlert and Waiter objects. Head and state are
 * taken with getAndSet, which leaves the QueueNode.EMPTY or Waiter.NONE marker behind, so each
 * stored value is handed to one caller only. Waiter links and threads are written with lazySet,
 * while head, result and state changes go through compare-and-set via AtomicOps.
 */
package app.util;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicFieldUpdaters extends AtomicHelper {
    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;
    public final AtomicReferenceFieldUpdater stateUpdater;
    public final AtomicReferenceFieldUpdater headUpdater;
    public final AtomicReferenceFieldUpdater resultUpdater;

    public AtomicFieldUpdaters(AtomicReferenceFieldUpdater threadUpdater, AtomicReferenceFieldUpdater nextUpdater, AtomicReferenceFieldUpdater stateUpdater, AtomicReferenceFieldUpdater headUpdater, AtomicReferenceFieldUpdater resultUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.stateUpdater = stateUpdater;
        this.headUpdater = headUpdater;
        this.resultUpdater = resultUpdater;
    }

    @Override
    public final QueueNode getAndClearHead(StatusAlert statusAlert) {
        QueueNode empty = QueueNode.EMPTY;
        // The swap is atomic: of two concurrent callers only one gets the stored head, and the
        // other sees EMPTY unless a new head was set in between.
        return (QueueNode) this.headUpdater.getAndSet(statusAlert, empty);
    }

    @Override
    public final Waiter getAndClearState(StatusAlert statusAlert) {
        Waiter none = Waiter.NONE;
        return (Waiter) this.stateUpdater.getAndSet(statusAlert, none);
    }

    @Override
    public final void putNext(Waiter waiter, Waiter waiter2) {
        // lazySet gives ordered-store semantics only, so other threads are not guaranteed to see
        // the link until a later volatile write or CAS.
        this.nextUpdater.lazySet(waiter, waiter2);
    }

    @Override
    public final void putThread(Waiter waiter, Thread thread) {
        this.threadUpdater.lazySet(waiter, thread);
    }

    @Override
    public final boolean casHead(StatusAlert statusAlert, QueueNode queueNode, QueueNode queueNode2) {
        return AtomicOps.compareAndSet(this.headUpdater, statusAlert, queueNode, queueNode2);
    }

    @Override
    public final boolean casResult(StatusAlert statusAlert, Object obj, Object obj2) {
        return AtomicOps.compareAndSet(this.resultUpdater, statusAlert, obj, obj2);
    }

    @Override
    public final boolean casState(StatusAlert statusAlert, Waiter waiter, Waiter waiter2) {
        return AtomicOps.compareAndSet(this.stateUpdater, statusAlert, waiter, waiter2);
    }
}
