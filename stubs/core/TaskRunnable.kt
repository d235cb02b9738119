// Stands in for a camera library's runnable with one job per kind; kind 15 hands surface outputs
// to a processor.
package core

import processing.SurfaceOutputs
import surface.Processor

class TaskRunnable(private val kind: Int, private val target: Any?, private val argument: Any?) : Runnable {
    override fun run() {
        when (kind) {
            15 -> (target as Processor).accept(argument as SurfaceOutputs)
            else -> throw IllegalArgumentException("Unknown task kind $kind")
        }
    }
}
