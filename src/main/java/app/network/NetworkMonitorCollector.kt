/*
 * Runs the state machine behind the network monitor. One coroutine takes events in order, so the
 * listener map and queued queries are only touched inside collect. The first listener registers
 * the system callback and the last removal unregisters it. Network events update the cached
 * network and fan out to every listener. Queries are answered at once, parked until a network
 * arrives, or refused when nobody listens.
 */
package app.network

import android.net.Network
import android.os.Build
import app.util.AppContextHolder
import kotlinx.coroutines.channels.ReceiveChannel

internal class NetworkMonitorCollector {

    private val listeners = mutableMapOf<ListenerKey, (Network?) -> Unit>()
    private val pendingQueries = mutableListOf<ActiveNetworkQuery>()
    /**
     * Reads and writes go through to ListenerKey.Companion.cachedNetwork, so the cached network is
     * held there rather than in this instance.
     */
    private var networkRef: Network? by ListenerKey.Companion::cachedNetwork

    suspend fun collect(events: ReceiveChannel<NetworkEvent>) {
        for (event in events) {
            when (event) {
                is ListenerAdded -> {
                    // Registration happens only on the empty-to-non-empty transition; later
                    // additions reuse the callback already registered.
                    if (listeners.isEmpty()) {
                        val cm = AppContextHolder.getConnectivityManager()
                        val sdk = Build.VERSION.SDK_INT
                        try {
                            // Cleared first so that, after an earlier failure, networkAwaiter goes
                            // back to querying the collector.
                            NetworkMonitor.requestFailed = false
                            when {
                                // S and later track the best match for defaultRequest, P and later
                                // request it, O and later follow the system default with a
                                // handler, and older releases follow it without one.
                                sdk >= Build.VERSION_CODES.S -> cm.registerBestMatchingNetworkCallback(
                                    NetworkMonitor.defaultRequest,
                                    NetworkCallbacks,
                                    NetworkMonitor.mainHandler
                                )
                                sdk >= Build.VERSION_CODES.P -> cm.requestNetwork(
                                    NetworkMonitor.defaultRequest,
                                    NetworkCallbacks,
                                    NetworkMonitor.mainHandler
                                )
                                sdk >= Build.VERSION_CODES.O -> cm.registerDefaultNetworkCallback(
                                    NetworkCallbacks,
                                    NetworkMonitor.mainHandler
                                )
                                else -> cm.registerDefaultNetworkCallback(NetworkCallbacks)
                            }
                        } catch (_: RuntimeException) {
                            NetworkMonitor.requestFailed = true
                        }
                    }
                    // A duplicate key replaces the earlier callback. A cached network is delivered
                    // to the new callback at once, so it need not wait for the next change.
                    listeners[event.key] = event.callback
                    networkRef?.let { event.callback(it) }
                }

                is ListenerRemoved -> {
                    // A removal arriving with no listeners is ignored, so it does not unregister
                    // again.
                    if (listeners.isEmpty()) continue
                    listeners[event.key]?.let { listeners.remove(event.key) }
                    if (listeners.isEmpty()) {
                        networkRef = null
                        // Parked queries get null instead of staying suspended once nobody
                        // listens; any exception from unregistering is swallowed.
                        pendingQueries.forEach { it.result.complete(null) }
                        pendingQueries.clear()
                        runCatching {
                            AppContextHolder.getConnectivityManager()
                                .unregisterNetworkCallback(NetworkCallbacks)
                        }
                    }
                }

                is NetworkChanged -> {
                    networkRef = event.network
                    pendingQueries.forEach { it.result.complete(event.network) }
                    pendingQueries.clear()
                    listeners.values.forEach { it(networkRef) }
                }

                is NetworkLost -> {
                    // Only losing the cached network counts: with A cached and B lost, nothing
                    // changes and listeners hear nothing.
                    if (networkRef == event.network) {
                        networkRef = null
                        listeners.values.forEach { it(null) }
                    }
                }

                is NetworkRefresh -> {
                    // Re-sends the cached network to listeners, only when the refresh is for that
                    // same network.
                    if (networkRef == event.network) {
                        listeners.values.forEach { it(networkRef) }
                    }
                }

                is ActiveNetworkQuery -> {
                    // Without listeners the awaiting caller gets an IllegalStateException instead
                    // of a network.
                    if (listeners.isEmpty()) {
                        event.result.completeExceptionally(IllegalStateException("Getting network without any listeners is not supported"))
                        continue
                    }
                    if (networkRef == null) {
                        // Parked until the next NetworkChanged completes it, or until the last
                        // listener's removal completes it with null.
                        pendingQueries += event
                    } else {
                        event.result.complete(networkRef)
                    }
                }
            }
        }
    }
}
