// Stands in for androidx.savedstate's registry implementation driven by io.sentry.MultiRoleHandler
// (kind 23): the owner, the providers by key, the restored bundle and the attach/restore flags.
package embedding

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import state.StateOwner
import state.StateProvider
import sync.SyncLock

class SavedStateController(@JvmField val owner: StateOwner) {
    @JvmField
    val lock = SyncLock()

    @JvmField
    val providers = LinkedHashMap<String, StateProvider>()

    @JvmField
    var restoredState: Bundle? = null

    @JvmField
    var attached = false

    @JvmField
    var isRestored = false

    /** Attaching is only allowed while the owner is still being initialized. */
    fun performAttach() {
        check(owner.lifecycle.currentState == Lifecycle.State.INITIALIZED) { "Restarter must be created only during owner's initialization stage" }
        attached = true
    }
}
