/*
 * Maps default-network callbacks onto NetworkEvent values and emits each to NetworkMonitor: a
 * newly available network becomes NetworkChanged, capability and link-property changes become
 * NetworkRefresh, and a lost network becomes NetworkLost.
 */
package app.network

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities

/** Default-network callback registered by the collector; hands each change to [NetworkMonitor]. */
object NetworkCallbacks : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) = NetworkMonitor.emit(NetworkChanged(network))

    /**
     * Capability and link changes produce the same event type, so a receiver of NetworkRefresh
     * cannot tell which one occurred.
     */
    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) =
        NetworkMonitor.emit(NetworkRefresh(network))

    override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) =
        NetworkMonitor.emit(NetworkRefresh(network))

    override fun onLost(network: Network) = NetworkMonitor.emit(NetworkLost(network))
}
