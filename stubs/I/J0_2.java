// Stands in for the camera library's surface config type (the kind of stream an image format gives).
package I;

public enum J0_2 {
    PRIV,
    YUV,
    JPEG,
    JPEG_R,
    RAW
}
