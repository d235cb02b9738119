// Stands in for a camera library's stream spec query result: the spec per use case, and the
// frame rate the combination runs at.
package streams

class StreamSpecResult(@JvmField val streamSpecs: Map<Any?, Any?>, @JvmField val frameRate: Int)
