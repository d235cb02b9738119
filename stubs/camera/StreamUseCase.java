// Stands in for the camera library's stream use case.
package camera;

public enum StreamUseCase {
    DEFAULT,
    PREVIEW,
    STILL_CAPTURE,
    VIDEO_RECORD
}
