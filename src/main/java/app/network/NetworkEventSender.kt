/*
 * Suspending wrapper that sends one event into the monitor's channel, capturing any failure.
 */
package app.network

class NetworkEventSender(private val event: NetworkEvent) {
    suspend operator fun invoke() = runCatching { NetworkMonitor.events.send(event) }
}
