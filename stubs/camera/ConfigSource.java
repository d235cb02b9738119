// Stands in for the camera library's source of supported stream combinations.
package camera;

public enum ConfigSource {
    CAPTURE_SESSION_TABLES,
    FEATURE_COMBINATION_TABLE
}
