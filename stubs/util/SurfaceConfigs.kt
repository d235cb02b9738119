// Stands in for a camera library's surface config transform: a surface's format, size class
// against the format's largest size, and capture type.
package util

import android.util.Size
import impl.ConfigSource
import impl.SurfaceConfig

object SurfaceConfigs {
    @JvmStatic
    fun transform(
        format: Int,
        resolution: Size,
        largest: Size,
        cameraMode: Int,
        configSource: ConfigSource,
        captureType: Int
    ): SurfaceConfig {
        val area = resolution.width.toLong() * resolution.height
        val sizeClass = when {
            area <= 640L * 480 -> 0
            area < largest.width.toLong() * largest.height -> 1
            else -> 2
        }
        return SurfaceConfig(format, sizeClass, captureType)
    }
}
