// Stands in for RecyclerView's view bounds check (package-private there): the layout callback that
// gives parent and child edges, and the flag set comparing a child's edges with the parent's.
package viewbounds

import android.view.View

interface BoundsCallback {
    fun getParentStart(): Int
    fun getParentEnd(): Int
    fun getChildAt(index: Int): View?
    fun getChildStart(view: View?): Int
    fun getChildEnd(view: View?): Int
}

/**
 * flags holds four 4-bit groups, one per comparison: child start vs parent start (bits 0-3), child
 * start vs parent end (4-7), child end vs parent start (8-11), child end vs parent end (12-15). In
 * each group bit 1 accepts greater, bit 2 equal, bit 4 less; a group with no bit set is not tested.
 */
class BoundFlags {
    @JvmField var flags = 0
    @JvmField var rvStart = 0
    @JvmField var rvEnd = 0
    @JvmField var childStart = 0
    @JvmField var childEnd = 0

    fun boundsMatch(): Boolean =
        accepts(0, childStart, rvStart) && accepts(4, childStart, rvEnd) &&
            accepts(8, childEnd, rvStart) && accepts(12, childEnd, rvEnd)

    private fun accepts(shift: Int, value: Int, bound: Int): Boolean {
        val group = (flags shr shift) and 0x7
        if (group == 0) return true
        val outcome = if (value > bound) 1 else if (value == bound) 2 else 4
        return group and outcome != 0
    }
}
