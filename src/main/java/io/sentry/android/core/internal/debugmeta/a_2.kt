package io.sentry.android.core.internal.debugmeta

import A3.Q_2
import G0.k
import io.flutter.plugin.common.MethodCall as m_2
import io.flutter.plugin.common.MethodChannel.MethodCallHandler as n_2
import io.flutter.plugin.common.MethodChannel.Result as o_2
import L.c_2
import androidx.core.util.Preconditions
import a2.j_2
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.SurfaceTexture
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.text.method.KeyListener
import android.text.method.NumberKeyListener
import android.util.AttributeSet
import android.view.Surface
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EditText
import dev.fluttercommunity.plus.share.Share
import dev.fluttercommunity.plus.share.SharePlusPendingIntent
import dev.fluttercommunity.plus.share.ShareSuccessManager
import io.sentry.ILogger
import io.sentry.l1_2
import io.sentry.SentryLevel
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Collections
import java.util.Properties
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicBoolean
import v.A_2
import v.T_2
import v1.b_2
import z1.e_2
import z1.f_2
import z1.g_2

/**
 * Each constructor fixes Q, and R and S hold different objects per kind; most methods cast R or S
 * without checking Q, so calling one on an instance of another kind throws ClassCastException.
 */
class a_2 :
    io.sentry.internal.debugmeta.IDebugMetaLoader,
    b_2<Any>,
    n_2,
    c_2<Void?>,
    a2.c_2<Void?>,
    A1.b_2<Any?>,
    e_2<Any?> {
    // Selects which of the behaviours below this instance provides
    @JvmField
    val Q: Int

    @JvmField
    var R: Any? = null

    @JvmField
    var S: Any? = null

    constructor() {
        Q = 4
    }

    constructor(kind: Int, first: Any?, second: Any?) {
        Q = kind
        R = first
        S = second
    }

    constructor(buffers: j5.a_2) {
        Q = 2
        S = buffers
        R = ShortArray(768)
    }

    constructor(share: Share, manager: ShareSuccessManager) {
        Q = 7
        R = share
        S = manager
    }

    constructor(context: Context, logger: ILogger) {
        Q = 0
        val applicationContext: Context? = context.applicationContext
        // The application context is kept when there is one, and the given context is used only
        // when it is null.
        R = applicationContext ?: context
        S = logger
    }

    constructor(editText: EditText) {
        Q = 3
        R = editText
        S = A3.e0_2(editText)
    }

    constructor(handler: Handler) {
        Q = 13
        R = HashMap<Any?, Any?>()
        S = handler
    }

    constructor(camera: A_2, session: T_2) {
        Q = 8
        S = camera
        R = session
    }

    constructor(camera: A_2) {
        Q = 9
        S = camera
        R = null
    }

    private fun j(e: Throwable) {}

    /**
     * Kind 8 ignores a failure; every other kind treats it as impossible and throws.
     */
    override fun K(e: Throwable) {
        when (Q) {
            8 -> return
            else ->
                throw IllegalStateException(
                    "Future should never fail. Did it get completed by GC?",
                    e
                )
        }
    }

    fun a() {
        val pair = R as t1.b_2?
        if (pair != null) {
            (pair.S as AtomicBoolean).set(true)
            (pair.R as ScheduledFuture<*>).cancel(true)
        }
        // R is cleared after cancelling, so a second call does nothing.
        R = null
    }

    override fun apply(o: Any?): Any? {
        val database = o as SQLiteDatabase
        val store = R as g_2
        val events = ArrayList<z1.b_2>()
        val transportContext = S as t1.c_2
        // With no context id no events are read, and the metadata query still runs with an empty
        // id list.
        val contextId = g_2.c(database, transportContext)
        if (contextId != null) {
            g_2.n(
                database.query(
                    "events",
                    arrayOf(
                        "_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload",
                        "code", "inline"
                    ),
                    "context_id = ?",
                    arrayOf(contextId.toString()),
                    null,
                    null,
                    null,
                    store.T.b.toString()
                ),
                t1.b_2(store, events, transportContext, 9)
            )
        }
        val metadataByEvent = HashMap<Long, Set<f_2>>()
        val builder = StringBuilder("event_id IN (")
        // The ids are numbers, so they are joined with commas and not quoted: ids 3, 7 give
        // "event_id IN (3,7)".
        for (i in 0 until events.size) {
            builder.append(events[i].a)
            if (i < events.size - 1) {
                builder.append(',')
            }
        }
        builder.append(')')
        g_2.n(
            database.query(
                "event_metadata", arrayOf("event_id", "name", "value"), builder.toString(), null,
                null, null, null
            ),
            R2.c_2(metadataByEvent)
        )
        // Attach the loaded metadata to each event that has any
        val iterator = events.listIterator()
        while (iterator.hasNext()) {
            val event = iterator.next()
            if (!metadataByEvent.containsKey(event.a)) {
                continue
            }
            val eventBuilder = event.c.c()
            val id = event.a
            for (metadata in metadataByEvent[id]!!) {
                eventBuilder.a(metadata.a, metadata.b)
            }
            val rebuilt = eventBuilder.c()
            // Setting through the iterator replaces the event in place, so the order from the
            // query is kept.
            iterator.set(z1.b_2(id, event.b, rebuilt))
        }
        return events
    }

    fun c(listener: KeyListener?): KeyListener? {
        // A non-number listener is wrapped once; an I0.e_2 is returned unchanged, and null stays
        // null.
        if (listener !is NumberKeyListener) {
            if (listener is I0.e_2) {
                return listener
            }
            if (listener == null) {
                return null
            }
            if (listener is NumberKeyListener) {
                return listener
            }
            return I0.e_2(listener)
        }
        return listener
    }

    fun d(): String? {
        // From API 31 the address comes from the ConnectivityManager in S; below that it comes
        // from the WifiManager in R.
        if (Build.VERSION.SDK_INT >= 31) {
            val manager = S as ConnectivityManager?
            val linkProperties = manager?.getLinkProperties(manager.activeNetwork)
            val linkAddresses = linkProperties?.linkAddresses
            if (linkAddresses != null) {
                // First address that looks like IPv4
                val address = linkAddresses.firstOrNull {
                    val hostAddress = it.address.hostAddress
                    hostAddress != null && hostAddress.contains('.')
                }
                return address?.address?.hostAddress
            }
        } else {
            val connectionInfo = (R as WifiManager).connectionInfo
            val ipAddress = connectionInfo.ipAddress
            // A zero address is treated as none and gives null.
            if (ipAddress != 0) {
                return b(ipAddress)
            }
        }
        return null
    }

    fun e(): Properties? {
        val path = R as String
        try {
            val file = File(path)
            // A path that is not a readable file gives null without logging; only read errors are
            // logged.
            if (file.isFile && file.canRead()) {
                val properties = BufferedInputStream(FileInputStream(file)).use { stream ->
                    val loaded = Properties()
                    loaded.load(stream)
                    loaded
                }
                return properties
            }
            return null
        } catch (e: IOException) {
            (S as ILogger).log(SentryLevel.ERROR, e, "Failed to load Sentry configuration from file: %s", path)
            return null
        }
    }

    override fun execute(): Any? {
        val store = (R as y1.g_2).c as g_2
        // Builds a kind-15 instance whose R and S are the store and transport context that apply()
        // reads.
        return store.d(a_2(15, store, S as t1.c_2))
    }

    fun f(attrs: AttributeSet?, defStyleAttr: Int) {
        val array = (R as EditText).context.obtainStyledAttributes(attrs, j.a_2.g, defStyleAttr, 0)
        val enabled = try {
            if (array.hasValue(14)) array.getBoolean(14, true) else true
        } finally {
            // The TypedArray is recycled even if reading throws; a missing attribute 14 counts as
            // enabled.
            array.recycle()
        }
        l(enabled)
    }

    fun g(connection: InputConnection?, info: EditorInfo?): I0.b_2? {
        val helper = S as A3.e0_2
        // Null passes through, and a connection that is already an I0.b_2 is not wrapped again.
        if (connection == null) {
            return null
        }
        val impl = helper.R as l1_2
        if (connection !is I0.b_2) {
            return I0.b_2(impl.R as EditText, connection, info)
        }
        return connection
    }

    override fun get(): Any {
        val context = (R as io.sentry.clientreport.a_2).R as Context
        val backendFactory = (S as l1.i_2).get()
        return u1.f_2(context, backendFactory as u1.e_2)
    }

    override fun h(task: j_2) {
        val owner = R as v2.i_2
        val listener = S as a2.g_2
        // Removal holds owner.f, the lock that guards owner.e.
        synchronized(owner.f) {
            owner.e.remove(listener)
        }
    }

    override fun i(result: Void?) {
        when (Q) {
            8 -> {
                val camera = S as A_2
                camera.g0.remove(R as T_2)
                val ordinal = camera.U_3.ordinal
                if (ordinal != 1 && ordinal != 5) {
                    // Only ordinals 1, 5 and 6 reach the close check, and 7 does too when b0 is
                    // non-zero; the camera closes only once g0 holds no sessions.
                    if (ordinal != 6 && (ordinal != 7 || camera.b0 == 0)) {
                        return
                    }
                    camera.u("Camera reopen required. Checking if the current camera can be closed safely.", null)
                }
                if (camera.g0.isEmpty()) {
                    if (camera.a0 != null) {
                        camera.u("closing camera", null)
                        camera.a0.close()
                        camera.a0 = null
                    }
                }
            }
            else -> {
                (R as Surface).release()
                (S as SurfaceTexture).release()
            }
        }
    }

    fun k(value: String?) {
        val reply = R as Q_2
        reply.a = false
        reply.b = null
        (S as l1.i_2).n(value)
    }

    fun l(enabled: Boolean) {
        val watcher = ((S as A3.e0_2).R as l1_2).S as emojitext.EmojiTextWatcher
        // Nothing happens unless the state changes; the old callback is removed under the write
        // lock before the flag flips.
        if (watcher.enabled != enabled) {
            if (watcher.initCallback != null) {
                val compat = k.a()
                val callback = watcher.initCallback
                Preconditions.checkNotNull(callback, "initCallback cannot be null")
                val lock = compat.a
                lock.writeLock().lock()
                try {
                    compat.b.remove(callback)
                } finally {
                    lock.writeLock().unlock()
                }
            }
            watcher.enabled = enabled
            if (enabled) {
                // On enabling, the current load state is pushed to watcher.editText right away.
                val loadState = k.a().b()
                emojitext.EmojiTextWatcher.processOnLoad(watcher.editText, loadState)
            }
        }
    }

    override fun onMethodCall(call: m_2, result: o_2) {
        if (call.arguments !is Map<*, *>) {
            throw IllegalArgumentException("Map arguments expected")
        }
        val manager = S as ShareSuccessManager
        val isReady = manager.isCalledBack
        // The compareAndSet claims the single pending slot; the result is stored and answered
        // later, once the share finishes.
        if (isReady.compareAndSet(true, false)) {
            SharePlusPendingIntent.result = ""
            isReady.set(false)
            manager.callback = result
        } else {
            // A previous call is still pending; report it as unavailable
            val pendingResult = manager.callback
            pendingResult?.success("dev.fluttercommunity.plus/share/unavailable")
            SharePlusPendingIntent.result = ""
            isReady.set(false)
            manager.callback = result
        }

        val share = R as Share
        try {
            when (call.method) {
                "share" -> {
                    // A missing "text" or "paths" fails the cast or !!, lands in the catch and is
                    // reported as "Share failed".
                    share.share(call.argument("text") as String, call.argument("subject") as String?)
                    return
                }
                "shareUri" -> {
                    share.share(call.argument("uri") as String, null)
                    return
                }
                "shareFiles" -> {
                    share.shareFiles(
                        call.argument<List<String?>>("paths")!!,
                        call.argument("mimeTypes") as List<String?>?,
                        call.argument("text") as String?,
                        call.argument("subject") as String?,
                    )
                    return
                }
            }
            result.notImplemented()
        } catch (e: Throwable) {
            // On failure the slot is freed and the stored result dropped, so the next call is not
            // seen as pending.
            manager.isCalledBack.set(true)
            manager.callback = null
            result.error("Share failed", e.message, e)
        }
    }

    override fun loadDebugMeta(): List<Properties>? {
        val logger = S as ILogger
        val assets = (R as Context).assets
        try {
            // Success gives a one-element list, and every failure gives null.
            BufferedInputStream(assets.open("sentry-debug-meta.properties")).use { stream ->
                val properties = Properties()
                properties.load(stream)
                return Collections.singletonList(properties)
            }
        } catch (e: FileNotFoundException) {
            logger.log(SentryLevel.INFO, e, "%s file was not found.", "sentry-debug-meta.properties")
        } catch (e: IOException) {
            logger.log(SentryLevel.ERROR, "Error getting Proguard UUIDs.", e)
        } catch (e: RuntimeException) {
            // Properties.load throws IllegalArgumentException on a bad escape, which this reports
            // as a malformed file.
            logger.log(SentryLevel.ERROR, e, "%s file is malformed.", "sentry-debug-meta.properties")
        }
        return null
    }

    companion object {
        // Formats a little-endian IPv4 address as dotted decimal
        @JvmStatic
        fun b(ipAddress: Int): String {
            return String.format(
                "%d.%d.%d.%d",
                ipAddress and 0xff,
                ipAddress shr 8 and 0xff,
                ipAddress shr 16 and 0xff,
                ipAddress shr 24 and 0xff
            )
        }
    }
}
