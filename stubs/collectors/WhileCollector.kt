// Stands in for kotlinx.coroutines' takeWhile collector: passes values on while the predicate
// holds, and aborts the upstream at the first value that fails it.
package collectors

import flows.AbortCollectException
import kotlinx.coroutines.flow.FlowCollector
import support.CollectPredicate

class WhileCollector(private val predicate: CollectPredicate, private val collector: FlowCollector<Any?>) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (!predicate.test(value)) throw AbortCollectException(this)
        collector.emit(value)
    }
}
