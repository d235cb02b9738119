// Stands in for a camera library's target helper: the names of the use case bits in a target set.
package util

object ProcessorTargets {
    const val PREVIEW = 1
    const val VIDEO_CAPTURE = 2
    const val IMAGE_CAPTURE = 4

    @JvmStatic
    fun describe(targets: Int): String {
        val names = ArrayList<String>()
        if (targets and PREVIEW != 0) names.add("PREVIEW")
        if (targets and VIDEO_CAPTURE != 0) names.add("VIDEO_CAPTURE")
        if (targets and IMAGE_CAPTURE != 0) names.add("IMAGE_CAPTURE")
        return names.joinToString("|")
    }
}
