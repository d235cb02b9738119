// Stands in for a camera library's runnable with one job per kind; kind 14 closes surface outputs.
package base

import processing.SurfaceOutputs

class CloseRunnable(private val kind: Int, private val target: Any?) : Runnable {
    override fun run() {
        when (kind) {
            14 -> (target as SurfaceOutputs).close()
            else -> throw IllegalArgumentException("Unknown task kind $kind")
        }
    }
}
