// Stands in for kotlinx.coroutines' flow internals used by io.sentry.MultiRoleHandler's flows: the
// upstream flow, the collector wrapper a start action emits through (SafeCollector is internal),
// and the exception a collector throws to stop its upstream early (AbortFlowException is internal).
package flows

import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

typealias UpstreamFlow = kotlinx.coroutines.flow.Flow<Any?>

/** Emits to the wrapped collector while its coroutine is active and until it is released. */
class ContextCollector(private val collector: FlowCollector<Any?>, private val context: CoroutineContext) :
    FlowCollector<Any?> {
    @Volatile
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "Flow collector was used after its collection ended" }
        context.ensureActive()
        collector.emit(value)
    }

    fun release() {
        released = true
    }
}

/** owner is the collector that threw it, so only that collector's flow swallows it. */
class AbortCollectException(@JvmField val owner: Any) : CancellationException("Flow was aborted, no more elements needed")
