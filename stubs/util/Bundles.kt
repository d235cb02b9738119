// Stands in for androidx.core's bundleOf: a Bundle holding the given key/value pairs.
package util

import android.os.Bundle

object Bundles {
    @JvmStatic
    fun create(vararg pairs: Pair<String, Any?>): Bundle {
        val bundle = Bundle(pairs.size)
        for ((key, value) in pairs) {
            when (value) {
                null -> bundle.putString(key, null)
                is Bundle -> bundle.putBundle(key, value)
                is String -> bundle.putString(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                else -> throw IllegalArgumentException("Illegal value type ${value.javaClass.name} for key \"$key\"")
            }
        }
        return bundle
    }
}
