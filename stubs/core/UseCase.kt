// Stands in for a camera library's use case (preview, capture, video): its current config, the
// stream spec it was attached with, and the merge of its config over the defaults.
package core

import impl.CameraInfoInternal
import impl.StreamSpec
import impl.UseCaseConfig

open class UseCase(@JvmField var currentConfig: UseCaseConfig, @JvmField var attachedStreamSpec: StreamSpec? = null) {
    /** The camera's defaults, then the extended config, then this use case's own options win. */
    fun mergeConfigs(
        cameraInfo: CameraInfoInternal,
        extendedConfig: UseCaseConfig?,
        cameraDefaultConfig: UseCaseConfig?
    ): UseCaseConfig {
        val options = LinkedHashMap<String, Any?>()
        cameraDefaultConfig?.let { options.putAll(it.options) }
        extendedConfig?.let { options.putAll(it.options) }
        options.putAll(currentConfig.options)
        return UseCaseConfig(options)
    }
}
