// Stands in for flow operator arguments (onStart's action, takeWhile's predicate) used by
// io.sentry.MultiRoleHandler's flows.
package support

import kotlinx.coroutines.flow.FlowCollector

fun interface StartAction {
    suspend fun run(collector: FlowCollector<Any?>)
}

fun interface CollectPredicate {
    suspend fun test(value: Any?): Boolean
}
