package app.util;

/**
 * The zoom state an auto-zoom step started from.
 */
public final class ZoomRange {
}
