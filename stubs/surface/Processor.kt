// Stands in for a camera library's surface processor (plain: it keeps the outputs it is given).
package surface

import processing.SurfaceOutputs
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean

class Processor(private val executor: Executor) {
    @JvmField
    val released = AtomicBoolean()

    @JvmField
    val outputs = CopyOnWriteArrayList<SurfaceOutputs>()

    /** Runs action on the processor's executor; if the executor refuses it, runs onRejected. */
    fun execute(action: Runnable, onRejected: Runnable) {
        try {
            executor.execute(action)
        } catch (e: RejectedExecutionException) {
            onRejected.run()
        }
    }

    fun accept(surfaceOutputs: SurfaceOutputs) {
        outputs.add(surfaceOutputs)
    }
}
