// Stands in for the camera library's surface config size tiers. getFixedSize() is a tier's fixed size, or
// null when the tier's size depends on the device.
package camera;

import android.util.Size;

public enum ConfigSize {
    VGA(640, 480),
    S720P_16_9(1280, 720),
    PREVIEW(0, 0),
    S1440P_4_3(1920, 1440),
    RECORD(0, 0),
    MAXIMUM(0, 0),
    ULTRA_MAXIMUM(0, 0),
    NOT_SUPPORT(0, 0);

    private final int width;
    private final int height;

    ConfigSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Size getFixedSize() {
        return width == 0 ? null : new Size(width, height);
    }
}
