// Stands in for androidx.savedstate's SavedStateReader: reads the saved state bundle under a key.
package util

import android.os.Bundle

object SavedStateReader {
    @JvmStatic
    fun read(key: String, source: Bundle): Bundle =
        source.getBundle(key) ?: throw IllegalArgumentException("No saved state was found associated with the key '$key'.")
}
