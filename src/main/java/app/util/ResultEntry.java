package app.util;

/**
 * The entry a {@link ResultKey} is keyed by.
 */
public final class ResultEntry {
}
