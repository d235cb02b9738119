/*
 * One InstallOutcome case that carries a reason string. Equality and hash depend only on that
 * reason, so two instances with the same reason are equal.
 */
package app.update;

import common.Registry;

import kotlin.jvm.internal.Intrinsics;

public final class FallbackNeeded extends InstallOutcome {
    public final String reason;

    public FallbackNeeded(String reason) {
        super();
        // A null reason is rejected at construction, which keeps hashCode from being called on
        // null.
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FallbackNeeded)) {
            return false;
        }
        FallbackNeeded that = (FallbackNeeded) other;
        return Intrinsics.areEqual(this.reason, that.reason);
    }

    @Override
    public final int hashCode() {
        return this.reason.hashCode();
    }

    @Override
    public final String toString() {
        return Registry.concatTo(new StringBuilder("FallbackNeeded(reason="), this.reason, ")");
    }
}
