// Stands in for a camera library's processor node pieces: the output config (its target use
// cases as bits) and the set of output surfaces handed to a processor.
package processing

import java.io.Closeable
import java.util.concurrent.atomic.AtomicBoolean

class OutputConfig(@JvmField val targets: Int)

class SurfaceOutputs(private val surfaces: List<Closeable>) {
    @JvmField
    val closed = AtomicBoolean()

    fun close() {
        if (closed.compareAndSet(false, true)) surfaces.forEach { it.close() }
    }
}
