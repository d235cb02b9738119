// Stands in for a camera library's core types (androidx.camera is not served), as plain data
// holders: configs as option maps, the camera info, stream specs and attached surface infos.
package impl

import android.graphics.Rect
import android.util.Range
import android.util.Size

open class Config(@JvmField val options: Map<String, Any?>) {
    fun retrieveOption(option: String, defaultValue: Any?): Any? =
        if (options.containsKey(option)) options[option] else defaultValue
}

class CameraConfig(options: Map<String, Any?>) : Config(options)

class UseCaseConfig(options: Map<String, Any?>) : Config(options) {
    fun getInputFormat(): Int = options[OPTION_INPUT_FORMAT] as Int

    fun getCaptureType(): Int = options[OPTION_CAPTURE_TYPE] as Int

    fun getPreviewStabilizationMode(): Int = retrieveOption(OPTION_PREVIEW_STABILIZATION_MODE, 0) as Int

    companion object {
        const val OPTION_INPUT_FORMAT = "camerax.core.imageInput.inputFormat"
        const val OPTION_CAPTURE_TYPE = "camerax.core.useCase.captureType"
        const val OPTION_SESSION_TYPE = "camerax.core.useCase.sessionType"
        const val OPTION_TARGET_FRAME_RATE = "camerax.core.useCase.targetFrameRate"
        const val OPTION_STRICT_FRAME_RATE = "camerax.core.useCase.isStrictFrameRateRequired"
        const val OPTION_PREVIEW_STABILIZATION_MODE = "camerax.core.useCase.previewStabilizationMode"
        const val CAPTURE_TYPE_PREVIEW = 1
        const val CAPTURE_TYPE_VIDEO_CAPTURE = 3
    }
}

object CameraConfigOptions {
    const val OPTION_CONFIG_FACTORY = "camerax.core.camera.useCaseConfigFactory"
}

/** Gives the default config for a capture type, or null when it has none. */
fun interface ConfigFactory {
    fun getConfig(captureType: Int): UseCaseConfig?

    companion object {
        @JvmField
        val EMPTY = ConfigFactory { null }
    }
}

enum class ConfigSource { CAPTURE_SESSION_TABLES }

/** sizeClass: 0 up to VGA, 1 below the format's largest size, 2 the largest size or more. */
data class SurfaceConfig(val type: Int, val sizeClass: Int, val captureType: Int) {
    companion object {
        const val DEFAULT_CAPTURE_TYPE = UseCaseConfig.CAPTURE_TYPE_PREVIEW
    }
}

data class StreamSpec(
    val resolution: Size,
    val dynamicRange: Any? = null,
    val implementationOptions: Any? = null
) {
    companion object {
        @JvmField
        val DEFAULT_FRAME_RATE_RANGE: Range<Int> = Range(0, 0)
    }
}

/** A camera: its id, sensor rectangle (null: cannot be read) and output sizes by image format. */
class CameraInfoInternal(
    private val cameraId: String,
    private val sensorRect: Rect?,
    private val resolutions: Map<Int, List<Size>>
) {
    fun getCameraId(): String = cameraId

    fun getSensorRect(): Rect = sensorRect ?: throw NullPointerException("Sensor rectangle is not available")

    fun getSupportedResolutions(format: Int): List<Size> = resolutions[format] ?: emptyList()
}

data class AttachedSurfaceInfo(
    val surfaceConfig: SurfaceConfig,
    val imageFormat: Int,
    val size: Size,
    val dynamicRange: Any?,
    val captureTypes: List<Int>,
    val implementationOptions: Any?,
    val sessionType: Int,
    val targetFrameRate: Range<*>,
    val isStrictFrameRateRequired: Boolean
)
