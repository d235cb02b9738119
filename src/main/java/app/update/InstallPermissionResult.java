/*
 * The three possible outcomes of an install-permission check: granted, refused by the user, or
 * skip straight to the installer.
 */
package app.update;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum InstallPermissionResult {
    GRANTED,
    DENIED_BY_USER,
    SKIP_TO_INSTALLER;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
}
