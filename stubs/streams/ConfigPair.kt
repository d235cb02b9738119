// Stands in for a camera library's pair of configs for a new use case: the extended one and the
// camera's default.
package streams

import impl.UseCaseConfig

class ConfigPair(@JvmField val extendedConfig: UseCaseConfig?, @JvmField val cameraDefaultConfig: UseCaseConfig?)
