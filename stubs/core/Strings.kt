// Stands in for a string helper: concat joins its parts, null parts written as "null".
package core

object Strings {
    @JvmStatic
    fun concat(vararg parts: String?): String {
        val sb = StringBuilder()
        for (part in parts) sb.append(part)
        return sb.toString()
    }
}
