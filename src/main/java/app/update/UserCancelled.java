/*
 * An InstallOutcome case for a user cancelling, carrying a detail string. Equality depends only on
 * that detail.
 */
package app.update;

import common.Registry;

import kotlin.jvm.internal.Intrinsics;

public final class UserCancelled extends InstallOutcome {
    public final String detail;

    public UserCancelled(String detail) {
        super();
        // Unlike FallbackNeeded, detail is not checked for null here, but hashCode needs it to be
        // non-null.
        this.detail = detail;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UserCancelled)) {
            return false;
        }
        UserCancelled that = (UserCancelled) other;
        return Intrinsics.areEqual(this.detail, that.detail);
    }

    @Override
    public final int hashCode() {
        return this.detail.hashCode();
    }

    @Override
    public final String toString() {
        return Registry.concatTo(new StringBuilder("UserCancelled(detail="), this.detail, ")");
    }
}
