// Stands in for androidx.core's bundleOf. Its one caller passes no pairs, so only that form is
// stood in for: an empty Bundle.
package util

import android.os.Bundle

object Bundles {
    @JvmStatic
    fun create(vararg pairs: Pair<String, Any?>): Bundle {
        require(pairs.isEmpty()) { "bundleOf with values is not stood in for" }
        return Bundle()
    }
}
