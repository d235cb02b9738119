// Stands in for androidx.savedstate's SavedStateRegistry: it refers back to its controller.
package embedding

class SavedStateRegistry {
    @JvmField
    var controller: SavedStateController? = null
}
