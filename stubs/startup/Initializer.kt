// Stands in for a library's one-time start-up hook: ensureStarted runs the start once per process.
package startup

import java.util.concurrent.atomic.AtomicBoolean

object Initializer {
    private val started = AtomicBoolean()

    @JvmStatic
    fun ensureStarted(): Boolean = started.compareAndSet(false, true)
}
