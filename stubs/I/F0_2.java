// Stands in for the camera library's stream use case.
package I;

public enum F0_2 {
    DEFAULT,
    PREVIEW,
    STILL_CAPTURE,
    VIDEO_RECORD
}
