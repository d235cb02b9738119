// Stands in for a camera library's stream spec helpers: the config pairs of new use cases and the
// video capture test.
package streams

import cameraimpl.CameraProvider
import core.UseCase
import android.util.Range
import impl.ConfigFactory
import impl.UseCaseConfig

object StreamSpecs {
    /** Each use case's extended config comes from factory, its camera default from provider. */
    @JvmStatic
    fun configPairs(
        useCases: List<UseCase>,
        factory: ConfigFactory,
        provider: CameraProvider,
        targetFrameRate: Range<Int>
    ): Map<UseCase, ConfigPair> {
        val pairs = LinkedHashMap<UseCase, ConfigPair>()
        for (useCase in useCases) {
            val captureType = useCase.currentConfig.getCaptureType()
            pairs[useCase] = ConfigPair(factory.getConfig(captureType), provider.getConfig(captureType))
        }
        return pairs
    }

    @JvmStatic
    fun hasVideoCapture(useCase: UseCase): Boolean =
        useCase.currentConfig.getCaptureType() == UseCaseConfig.CAPTURE_TYPE_VIDEO_CAPTURE
}
