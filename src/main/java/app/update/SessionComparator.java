/*
 * A Comparator with two orderings chosen by mode. Mode 0 sorts PackageInstaller sessions by
 * ascending session id; any other mode sorts VersionedItem values by ascending version. Elements
 * of the wrong type throw ClassCastException.
 */
package app.update;

import kotlin.jvm.internal.Intrinsics;

import android.content.pm.PackageInstaller;

import java.util.Comparator;

import versioning.VersionedItem;

public final class SessionComparator implements Comparator {
    public final int mode;

    public SessionComparator(int mode) {
        this.mode = mode;
    }

    // Mode 0 orders installer sessions by id, any other mode orders versioned items.
    @Override
    public final int compare(Object a, Object b) {
        switch (this.mode) {
            case 0:
                // Intrinsics.compare returns -1, 0 or 1, so no subtraction can overflow. Example:
                // ids 7 and 3 give 1, which puts session 3 first.
                return Intrinsics.compare(
                        ((PackageInstaller.SessionInfo) a).getSessionId(),
                        ((PackageInstaller.SessionInfo) b).getSessionId());
            default:
                return Intrinsics.compare(((VersionedItem) a).version(), ((VersionedItem) b).version());
        }
    }
}
