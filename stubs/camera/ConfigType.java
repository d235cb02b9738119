// Stands in for the camera library's surface config type (the kind of stream an image format gives).
package camera;

public enum ConfigType {
    PRIV,
    YUV,
    JPEG,
    JPEG_R,
    RAW
}
