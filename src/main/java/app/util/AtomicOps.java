package app.util;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicOps {
    private AtomicOps() {
    }

    /**
     * Sets the field to update if it holds expect; retries a failed attempt while the field still
     * holds expect, so only a real change of the field gives false.
     */
    public static boolean compareAndSet(AtomicReferenceFieldUpdater updater, Object target, Object expect, Object update) {
        while (!updater.compareAndSet(target, expect, update)) {
            if (updater.get(target) != expect) {
                return false;
            }
        }
        return true;
    }
}
