// Stands in for androidx.savedstate's SavedStateRegistryOwner and SavedStateProvider.
package state

import android.os.Bundle

interface StateOwner : androidx.lifecycle.w_2

fun interface StateProvider {
    fun saveState(): Bundle
}
