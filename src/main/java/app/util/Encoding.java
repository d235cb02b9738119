package app.util;

/**
 * Integer encoding of a {@link Word}.
 */
public enum Encoding {
    DEFAULT
}
