// Stands in for androidx.savedstate's SavedStateRegistryOwner and SavedStateProvider.
package state

import android.os.Bundle

interface StateOwner : androidx.lifecycle.LifecycleOwner

fun interface StateProvider {
    fun saveState(): Bundle
}
