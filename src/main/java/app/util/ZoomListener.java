package app.util;

/**
 * Told about auto-zoom changes.
 */
public interface ZoomListener {
}
