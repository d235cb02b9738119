// Stands in for androidx.lifecycle's Lifecycle.State: a(state) is isAtLeast.
package androidx.lifecycle

enum class o_2 {
    DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;

    fun a(state: o_2): Boolean = compareTo(state) >= 0
}
