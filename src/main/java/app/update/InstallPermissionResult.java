package app.update;

import app.util.EnumEntriesHelper;

import kotlin.enums.EnumEntries;

public enum InstallPermissionResult {
    GRANTED,
    DENIED_BY_USER,
    SKIP_TO_INSTALLER;

    private static final EnumEntries ENTRIES = EnumEntriesHelper.of(values());
}
