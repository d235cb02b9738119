/*
 * Robolectric tests drive network monitoring, route prefix conversion, deferred invocation,
 * function observers, service intents and notification helpers through their entry points and
 * check what comes out. The monitor tests add listeners through NetworkMonitor.emit, wait for
 * NetworkCallbacks to show up in the shadow ConnectivityManager, then feed it network events and
 * check what each listener received. NetworkMonitor and ListenerKey keep static state across
 * tests, so each test removes its listeners, and the refusal test resets requestFailed before it
 * ends.
 */
package app.network

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkRequest
import android.net.VpnService
import android.os.Handler
import app.flow.FlowCallback
import app.task.DeferredInvocation
import app.util.NotificationHelper
import app.util.RoutePrefixConverter
import com.zenbefen.core.libbox.RoutePrefix
import com.zenbefen.core.libbox.RoutePrefixIterator
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowConnectivityManager
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class NetworkGlueTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Polls up to 300 times with a 10 ms sleep, about 3 seconds in all, then asserts once more so
     * a missed condition fails with "condition not reached".
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(300) { if (condition()) return; Thread.sleep(10) }
        assertTrue("condition not reached", condition())
    }

    @Test
    fun monitorTracksTheDefaultNetworkForItsListeners() = runBlocking {
        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val a = ListenerKey()
        val b = ListenerKey()
        val seenA = CopyOnWriteArrayList<Network?>()
        val seenB = CopyOnWriteArrayList<Network?>()
        // With no listeners, networkAwaiter is expected to fail with this message rather than
        // wait; the 3000 ms timeout stops a hang from stalling the test.
        assertEquals("Getting network without any listeners is not supported",
            runCatching { withTimeout(3000) { NetworkMonitor.networkAwaiter() } }.exceptionOrNull()?.message)
        NetworkMonitor.emit(ListenerAdded(a) { seenA += it })
        waitUntil { NetworkCallbacks in cm.networkCallbacks }
        // A network cached from setup is reported lost first, so the awaiter started below must
        // wait for the onAvailable call.
        ListenerKey.cachedNetwork?.let { NetworkCallbacks.onLost(it) }
        waitUntil { ListenerKey.cachedNetwork == null }
        val pending = GlobalScope.async { NetworkMonitor.networkAwaiter() }
        val wifi = ShadowNetwork.newInstance(31)
        NetworkCallbacks.onAvailable(wifi)
        assertSame(wifi, withTimeout(3000) { pending.await() })
        waitUntil { seenA.lastOrNull() == wifi }
        assertSame(wifi, PlatformDnsTransport.activeNetwork())
        // A listener added once a network is known gets it right away, which is why seenB is
        // exactly [wifi] two lines later.
        NetworkMonitor.emit(ListenerAdded(b) { seenB += it })
        assertSame(wifi, withTimeout(3000) { NetworkMonitor.networkAwaiter() })
        assertEquals(listOf(wifi), seenB)
        // The final list [wifi, wifi, null] shows that the link change delivers wifi again and
        // that losing network 32, which is not the current one, delivers nothing.
        NetworkCallbacks.onLinkPropertiesChanged(wifi, LinkProperties())
        NetworkCallbacks.onLost(ShadowNetwork.newInstance(32))
        waitUntil { seenB.size == 2 }
        NetworkCallbacks.onLost(wifi)
        waitUntil { seenA.lastOrNull() == null && seenB.size == 3 }
        assertEquals(listOf(wifi, wifi, null), seenB)
        assertNull(ListenerKey.cachedNetwork)
        // Removing both listeners is expected to unregister NetworkCallbacks from the connectivity
        // manager.
        NetworkMonitor.emit(ListenerRemoved(a))
        NetworkMonitor.emit(ListenerRemoved(b))
        waitUntil { NetworkCallbacks !in cm.networkCallbacks }
    }

    /**
     * Makes registerBestMatchingNetworkCallback throw SecurityException so the
     * refused-registration path runs.
     */
    @Implements(ConnectivityManager::class)
    class RefusingConnectivityManager : ShadowConnectivityManager() {
        @Implementation
        override fun registerBestMatchingNetworkCallback(request: NetworkRequest, callback: NetworkCallback, handler: Handler) {
            throw SecurityException("refused")
        }
    }

    @Test
    @Config(shadows = [RefusingConnectivityManager::class])
    fun refusedRegistrationFallsBackToTheActiveNetwork() = runBlocking {
        val key = ListenerKey()
        NetworkMonitor.emit(ListenerAdded(key) {})
        // After a refused registration, the monitor sets requestFailed and networkAwaiter falls
        // back to the connectivity manager's activeNetwork.
        waitUntil { NetworkMonitor.requestFailed }
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        assertEquals(cm.activeNetwork, NetworkMonitor.networkAwaiter())
        NetworkMonitor.emit(ListenerRemoved(key))
        // requestFailed is static, so it is cleared here to keep later tests from seeing a failed
        // request.
        NetworkMonitor.requestFailed = false
    }

    @Test
    fun routePrefixesAreDrainedInOrder() {
        val source = listOf(RoutePrefix("10.0.0.0", 8), RoutePrefix("fd00::", 64)).iterator()
        val iterator = object : RoutePrefixIterator {
            override fun hasNext() = source.hasNext()
            override fun next() = source.next()
        }
        // Prefixes keep the iterator's order, the IPv4 one before the IPv6 one, with their lengths
        // 8 and 64.
        assertEquals(listOf(PrefixEntry("10.0.0.0", 8), PrefixEntry("fd00::", 64)), RoutePrefixConverter.toPrefixList(iterator))
        // A null iterator gives the shared emptyList instance itself, as assertSame checks.
        assertSame(emptyList<Any>(), RoutePrefixConverter.toPrefixList(null))
    }

    @Test
    fun deferredInvocationSendsItsRequest() = runBlocking {
        val sent = mutableListOf<messages.Message>()
        val request = messages.Request()
        DeferredInvocation(object : messages.MessageSink { override suspend fun send(message: messages.Message) { sent += message } }, request)()
        // The invocation sends exactly one message, of kind 2, carrying the same request object
        // that was passed in.
        assertEquals(2, sent.single().kind)
        assertSame(request, sent.single().request)
    }

    @Test
    fun functionObserversHandOnAndCompareByFunction() {
        val seen = mutableListOf<Any?>()
        val plain: (Any?) -> Unit = { seen += it }
        val flow = object : FlowCallback { override fun invoke(p1: Any?): Any? = seen.add("flow:$p1") }
        // A plain function gets the value as is, while a FlowCallback is invoked with it, giving
        // "x" then "flow:y".
        FunctionObserver(plain, 1).onChanged("x")
        FunctionObserver(flow, 0).onChanged("y")
        assertEquals(listOf("x", "flow:y"), seen)
        // Equality depends on the function and the int, and the hash code equals the function's
        // own.
        assertEquals(FunctionObserver(plain, 1), FunctionObserver(plain, 0 + 1))
        assertEquals(FunctionObserver(plain, 1).hashCode(), plain.hashCode())
        assertNotEquals(FunctionObserver(plain, 1), FunctionObserver({ _: Any? -> }, 1))
    }

    @Test
    fun serviceIntentsNameTheServiceAndAction() = runBlocking {
        val holder = ServiceHolder(app)
        for (factory in listOf(ServiceIntentFactory(holder, null), ServiceIntentFactoryAlt(holder, null))) {
            @Suppress("UNCHECKED_CAST")
            val intent = (factory as suspend (Any?) -> Any?).invoke(this) as Intent
            // Both factories build an intent aimed at VpnService with the same action.
            assertEquals(VpnService::class.java.name, intent.component!!.className)
            assertEquals("com.zenbefen.app.SERVICE", intent.action)
        }
    }

    @Test
    fun notificationStateAndSpeedText() {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertTrue(NotificationHelper.isNotificationChannelEnabled())
        // The channel counts as enabled until it exists; creating it with IMPORTANCE_MIN makes the
        // check false.
        manager.createNotificationChannel(NotificationChannel("roxi_service_status_v2", "s", NotificationManager.IMPORTANCE_MIN))
        assertFalse(NotificationHelper.isNotificationChannelEnabled())
        shadowOf(manager).setNotificationsEnabled(false)
        assertFalse(NotificationHelper.areNotificationsEnabled())
        // -5 gives "0 B/s", 1023 stays in bytes, 1536/1024 is 1.5 KB, 1048575 rounds to 1.0 MB,
        // and 3 shl 50 is 3072.0 TB, so TB is the largest unit.
        val speeds = listOf(-5L, 1023L, 1536L, 1048575L, 5L shl 30, 3L shl 50)
        assertEquals(listOf("0 B/s", "1023 B/s", "1.5 KB/s", "1.0 MB/s", "5.0 GB/s", "3072.0 TB/s"),
            speeds.map { NotificationHelper.formatSpeed(it) })
    }
}
