// Stands in for a camera library's device quirks: the quirks found to apply to this device.
package quirks

import java.util.concurrent.CopyOnWriteArrayList

class DeviceQuirks {
    @JvmField
    val quirks = CopyOnWriteArrayList<Any>()

    fun <T> get(quirkClass: Class<T>): T? = quirks.firstOrNull { quirkClass.isInstance(it) }?.let { quirkClass.cast(it) }

    companion object {
        @JvmField
        val INSTANCE = DeviceQuirks()
    }
}
