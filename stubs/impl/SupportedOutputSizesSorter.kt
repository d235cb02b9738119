// Stands in for a camera library's output size sorter: a camera's output sizes for a config.
package impl

import android.util.Size

class SupportedOutputSizesSorter(private val cameraInfo: CameraInfoInternal, private val sensorSize: Size?) {
    /** The camera's sizes for the config's format that fit the sensor, largest first. */
    fun getSortedSupportedOutputSizes(config: UseCaseConfig): List<Size> =
        cameraInfo.getSupportedResolutions(config.getInputFormat())
            .filter { sensorSize == null || (it.width <= sensorSize.width && it.height <= sensorSize.height) }
            .sortedByDescending { it.width.toLong() * it.height }
}
