package app.network

import android.net.Network

/** Identifies one network listener; [cachedNetwork] is the default network the collector holds. */
class ListenerKey {
    companion object {
        @JvmField
        @Volatile
        var cachedNetwork: Network? = null
    }
}
