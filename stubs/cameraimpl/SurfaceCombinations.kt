// Stands in for a camera library's surface manager: each camera's supported surface combination.
package cameraimpl

class SurfaceCombinations(@JvmField val byCameraId: Map<String, SupportedSurfaceCombination>)
