/*
 * A closed set of messages for the network monitor: listener registration and removal keyed by
 * ListenerKey, three network-change kinds, and a query that carries its own reply.
 */
package app.network

import android.net.Network
import kotlinx.coroutines.CompletableDeferred

/** Events consumed by [NetworkMonitorCollector]. */
sealed class NetworkEvent

class ListenerAdded(val key: ListenerKey, val callback: (Network?) -> Unit) : NetworkEvent()

class ListenerRemoved(val key: ListenerKey) : NetworkEvent()

class NetworkChanged(val network: Network) : NetworkEvent()

class NetworkLost(val network: Network) : NetworkEvent()

class NetworkRefresh(val network: Network) : NetworkEvent()

class ActiveNetworkQuery : NetworkEvent() {
    /**
     * The query is answered by completing this deferred with a Network or null, and the asker can
     * await it.
     */
    val result = CompletableDeferred<Network?>()
}
