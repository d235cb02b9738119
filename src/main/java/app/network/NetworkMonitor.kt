/*
 * Shared entry point for network events: a buffered channel that one collector coroutine drains,
 * started when this object is first used. Producers call emit without suspending, and
 * networkAwaiter asks the collector for the current network, or reads the connectivity manager
 * directly once callback registration has failed.
 */
package app.network

import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import app.util.AppContextHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Tracks the default network. Listener bookkeeping and callback registration
 * run in a single collector coroutine that consumes [events].
 */
object NetworkMonitor {

    val mainHandler = Handler(Looper.getMainLooper())
    var requestFailed = false

    val defaultRequest = NetworkRequest.Builder().apply {
        addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
    }.build()

    val events = Channel<NetworkEvent>(Channel.BUFFERED)

    suspend fun networkAwaiter(): Network? {
        // The collector sets this when registration throws; the active network is then read
        // directly, and a null throws.
        if (requestFailed) {
            return AppContextHolder.getConnectivityManager().activeNetwork
                ?: throw IllegalStateException("missing default network")
        }
        val query = ActiveNetworkQuery()
        events.send(query)
        return query.result.await()
    }

    init {
        GlobalScope.launch(Dispatchers.IO) {
            NetworkMonitorCollector().collect(events)
        }
    }

    @JvmStatic
    fun emit(event: NetworkEvent) {
        val result = NetworkMonitor.events.trySend(event)
        // trySend fails without suspending when the buffer is full; the event is then sent from a
        // new coroutine that can wait for space.
        if (result.isFailure) {
            GlobalScope.launch(Dispatchers.IO) {
                NetworkEventSender(event)()
            }
        }
    }
}
