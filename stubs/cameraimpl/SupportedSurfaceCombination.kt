// Stands in for a camera library's supported surface combination of one camera (plain: the
// camera's sizes by format and its highest frame rate; each new config gets its first size).
package cameraimpl

import android.util.Size
import impl.AttachedSurfaceInfo
import impl.StreamSpec
import impl.UseCaseConfig

class SupportedSurfaceCombination(private val sizes: Map<Int, List<Size>>, private val maxFrameRate: Int) {
    class Suggestion(
        @JvmField val useCaseSpecs: Map<UseCaseConfig, StreamSpec>,
        @JvmField val attachedSurfaceSpecs: Map<AttachedSurfaceInfo, StreamSpec>,
        @JvmField val frameRate: Int
    )

    /** The largest size the camera gives for the format, or 0x0 when it gives none. */
    fun sizeDefinitionFor(format: Int): Size =
        sizes[format]?.maxByOrNull { it.width.toLong() * it.height } ?: Size(0, 0)

    fun suggestStreamSpecs(
        cameraMode: Int,
        attachedSurfaces: List<Any?>,
        sizesByConfig: Map<Any?, Any?>,
        previewStabilizationOn: Boolean,
        hasVideoCapture: Boolean,
        isStrict: Boolean
    ): Suggestion {
        val useCaseSpecs = LinkedHashMap<UseCaseConfig, StreamSpec>()
        for ((config, configSizes) in sizesByConfig) {
            val size = (configSizes as List<*>).firstOrNull() as Size?
                ?: throw IllegalArgumentException("No supported surface combination is found for camera mode $cameraMode")
            useCaseSpecs[config as UseCaseConfig] = StreamSpec(size)
        }
        val attachedSpecs = LinkedHashMap<AttachedSurfaceInfo, StreamSpec>()
        for (info in attachedSurfaces.map { it as AttachedSurfaceInfo }) attachedSpecs[info] = StreamSpec(info.size, info.dynamicRange, info.implementationOptions)
        return Suggestion(useCaseSpecs, attachedSpecs, maxFrameRate)
    }
}
