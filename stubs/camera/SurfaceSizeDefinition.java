// Stands in for the camera library's surface size definition: the device's reference sizes, some
// per image format.
package camera;

import android.util.Size;
import java.util.Map;

/**
 * Seven reference sizes set once in the constructor; the four maps key sizes by image format.
 */
public final class SurfaceSizeDefinition {
    public final Size analysisSize;
    public final Map<Integer, Size> s720pSizeMap;
    public final Size previewSize;
    public final Map<Integer, Size> s1440pSizeMap;
    public final Size recordSize;
    public final Map<Integer, Size> maximumSizeMap;
    public final Map<Integer, Size> ultraMaximumSizeMap;

    public SurfaceSizeDefinition(Size analysisSize, Map<Integer, Size> s720pSizeMap, Size previewSize, Map<Integer, Size> s1440pSizeMap,
            Size recordSize, Map<Integer, Size> maximumSizeMap, Map<Integer, Size> ultraMaximumSizeMap) {
        this.analysisSize = analysisSize;
        this.s720pSizeMap = s720pSizeMap;
        this.previewSize = previewSize;
        this.s1440pSizeMap = s1440pSizeMap;
        this.recordSize = recordSize;
        this.maximumSizeMap = maximumSizeMap;
        this.ultraMaximumSizeMap = ultraMaximumSizeMap;
    }
}
