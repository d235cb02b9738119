package app.util;

/**
 * Integer encoding of a {@link Binding}.
 */
public enum ProviderScope {
    DEFAULT
}
