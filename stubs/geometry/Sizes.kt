// Stands in for a camera library's size helper: a rectangle's size.
package geometry

import android.graphics.Rect
import android.util.Size

object Sizes {
    @JvmStatic
    fun fromRect(rect: Rect): Size = Size(rect.width(), rect.height())
}
