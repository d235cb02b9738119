// Stands in for an embedding's Android 13 helper: a view handling stylus input itself turns off
// the system's automatic handwriting.
package apicompat

import android.view.View

object Api33Impl {
    @JvmStatic
    fun prepare(view: View) {
        view.setAutoHandwritingEnabled(false)
    }
}
