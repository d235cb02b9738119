// Stands in for the camera library's source of supported stream combinations.
package I;

public enum I0_2 {
    CAPTURE_SESSION_TABLES,
    FEATURE_COMBINATION_TABLE
}
