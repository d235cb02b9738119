// Stands in for androidx.lifecycle's LifecycleOwner (lifecycle-common is not on the class path):
// j() gives the owner's lifecycle, whose d is the current state.
package androidx.lifecycle

interface w_2 {
    fun j(): Registry

    class Registry(@JvmField var d: o_2)
}
