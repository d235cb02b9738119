// Stands in for a camera library's camera-side use case config factory: the camera's default
// config per capture type.
package cameraimpl

import impl.ConfigFactory
import impl.UseCaseConfig

class CameraProvider(private val defaults: Map<Int, UseCaseConfig>) : ConfigFactory {
    override fun getConfig(captureType: Int): UseCaseConfig? = defaults[captureType]
}
