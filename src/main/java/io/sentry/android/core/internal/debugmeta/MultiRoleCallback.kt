/*
 * Bundles several unrelated callbacks into one class. The integer Q, fixed by the constructor,
 * selects the behaviour, and R and S are two untyped slots that each constructor fills. Every
 * method casts R and S to the types its own role expects, so calling it on an instance built by a
 * different constructor fails with ClassCastException. The roles are: loading Sentry debug
 * metadata and properties, reading batches of events with their metadata from a SQLite store
 * inside a transaction, emoji support for an EditText, the share method channel, cleanup after a
 * camera capture session or surface future completes, local IPv4 lookup, and cancelling a
 * scheduled task. Only execute creates an instance itself, of kind 15, which apply then serves.
 */
package io.sentry.android.core.internal.debugmeta

import androidx.core.util.Preconditions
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
import camera.CameraImpl
import camera.CaptureSession
import dev.fluttercommunity.plus.share.Share
import dev.fluttercommunity.plus.share.SharePlusPendingIntent
import dev.fluttercommunity.plus.share.ShareSuccessManager
import emoji.EmojiCompat
import emojitext.EmojiEditTextHelper
import emojitext.EmojiInputConnection
import emojitext.EmojiKeyListener
import emojitext.EmojiTextWatcher
import emojitext.TextViewAttrs
import eventstore.BackendFactory
import eventstore.CreationContext
import eventstore.CriticalSection
import eventstore.EventMetadata
import eventstore.EventRowReader
import eventstore.MetadataReader
import eventstore.PersistedEvent
import eventstore.SQLiteEventStore
import eventstore.StoreFunction
import eventstore.TransportContext
import eventstore.Uploader
import futures.FutureCallback
import holders.DecoderBuffers
import holders.InstanceHolder
import holders.PendingReply
import holders.ValueHolder
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.sentry.ILogger
import io.sentry.MultiRoleHandler
import io.sentry.SentryLevel
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Collections
import java.util.Properties
import javax.inject.Provider
import tasks.CompletedTask
import tasks.ListenerOwner
import tasks.ListenerRegistration
import tasks.OnCompleteListener
import tasks.ScheduledTask

/**
 * Each implemented interface is meaningful only for the kinds whose constructor stores the objects
 * its method reads from R and S.
 */
class MultiRoleCallback :
    io.sentry.internal.debugmeta.IDebugMetaLoader,
    CriticalSection<Any>,
    MethodChannel.MethodCallHandler,
    FutureCallback<Void?>,
    OnCompleteListener<Void?>,
    Provider<Any?>,
    StoreFunction<Any?> {
    // Selects which of the behaviours below this instance provides
    @JvmField
    val Q: Int

    /**
     * First slot: a context, Share, EditText, HashMap, CaptureSession, ShortArray, path,
     * ScheduledTask, store or owner, depending on the constructor.
     */
    @JvmField
    var R: Any? = null

    /**
     * Second slot: usually the collaborator that works with R, such as a logger, manager, camera,
     * helper or transport context.
     */
    @JvmField
    var S: Any? = null

    /**
     * Kind 4 leaves both slots null.
     */
    constructor() {
        Q = 4
    }

    /**
     * The general form; execute uses it with kind 15, the store in R and the transport context in
     * S, which is the layout apply casts to.
     */
    constructor(kind: Int, first: Any?, second: Any?) {
        Q = kind
        R = first
        S = second
    }

    /**
     * Kind 2 keeps the buffers in S and gives every instance its own fresh 768-element ShortArray
     * in R.
     */
    constructor(buffers: DecoderBuffers) {
        Q = 2
        S = buffers
        R = ShortArray(768)
    }

    constructor(share: Share, manager: ShareSuccessManager) {
        Q = 7
        R = share
        S = manager
    }

    /**
     * When applicationContext is null the given context is kept instead; loadDebugMeta later opens
     * assets through R.
     */
    constructor(context: Context, logger: ILogger) {
        Q = 0
        val applicationContext: Context? = context.applicationContext
        R = applicationContext ?: context
        S = logger
    }

    /**
     * Kind 3 creates the EmojiEditTextHelper once; setEnabled and onCreateInputConnection reach
     * the watcher and handler through it.
     */
    constructor(editText: EditText) {
        Q = 3
        R = editText
        S = EmojiEditTextHelper(editText)
    }

    constructor(handler: Handler) {
        Q = 13
        R = HashMap<Any?, Any?>()
        S = handler
    }

    /**
     * The parameter order is reversed in storage: the camera goes to S and the session to R, the
     * layout onSuccess kind 8 reads.
     */
    constructor(camera: CameraImpl, session: CaptureSession) {
        Q = 8
        S = camera
        R = session
    }

    constructor(camera: CameraImpl) {
        Q = 9
        S = camera
        R = null
    }

    /**
     * Kind 8 ignores a failed future; for every other kind, a failure throws IllegalStateException
     * with e as its cause.
     */
    override fun onFailure(e: Throwable) {
        when (Q) {
            8 -> return
            else ->
                throw IllegalStateException(
                    "Future should never fail. Did it get completed by GC?",
                    e
                )
        }
    }

    /**
     * The cancelled flag is set before cancel(true) interrupts the future. Clearing R makes a
     * second call do nothing.
     */
    fun cancel() {
        val task = R as ScheduledTask?
        if (task != null) {
            task.cancelled.set(true)
            task.future.cancel(true)
        }
        R = null
    }

    /**
     * Runs with the database of the transaction opened by execute. No transport-context id means
     * no event query, so events stays empty before the metadata query.
     */
    override fun apply(o: Any?): Any? {
        val database = o as SQLiteDatabase
        val store = R as SQLiteEventStore
        val events = ArrayList<PersistedEvent>()
        val transportContext = S as TransportContext
        val contextId = SQLiteEventStore.getTransportContextId(database, transportContext)
        if (contextId != null) {
            // The last query argument is the LIMIT, so at most loadBatchSize events are read per
            // call.
            SQLiteEventStore.tryWithCursor(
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
                    store.config.loadBatchSize.toString()
                ),
                EventRowReader(store, events, transportContext)
            )
        }
        val metadataByEvent = HashMap<Long, Set<EventMetadata>>()
        // For events with ids 3 and 7 the selection becomes "event_id IN (3,7)".
        val builder = StringBuilder("event_id IN (")
        for (i in 0 until events.size) {
            builder.append(events[i].id)
            if (i < events.size - 1) {
                builder.append(',')
            }
        }
        builder.append(')')
        SQLiteEventStore.tryWithCursor(
            database.query(
                "event_metadata", arrayOf("event_id", "name", "value"), builder.toString(), null,
                null, null, null
            ),
            MetadataReader(metadataByEvent)
        )
        // Attach the loaded metadata to each event that has any
        val iterator = events.listIterator()
        // iterator.set swaps each enriched event in place, so the list keeps the order the cursor
        // produced.
        while (iterator.hasNext()) {
            val event = iterator.next()
            if (!metadataByEvent.containsKey(event.id)) {
                continue
            }
            val eventBuilder = event.event.toBuilder()
            val id = event.id
            for (metadata in metadataByEvent[id]!!) {
                eventBuilder.addMetadata(metadata.name, metadata.value)
            }
            val rebuilt = eventBuilder.build()
            // Only the event payload is rebuilt; the id and transport context are carried over
            // unchanged.
            iterator.set(PersistedEvent(id, event.transportContext, rebuilt))
        }
        return events
    }

    /**
     * A NumberKeyListener is also returned as is, so only a non-null listener that is neither kind
     * gets wrapped.
     */
    fun getKeyListener(listener: KeyListener?): KeyListener? {
        // A non-number listener is wrapped once; an EmojiKeyListener is returned unchanged, and null stays
        // null.
        if (listener !is NumberKeyListener) {
            if (listener is EmojiKeyListener) {
                return listener
            }
            if (listener == null) {
                return null
            }
            if (listener is NumberKeyListener) {
                return listener
            }
            return EmojiKeyListener(listener)
        }
        return listener
    }

    /**
     * On API 31 and up the ConnectivityManager in S is used; below that, the WifiManager in R. The
     * instance must therefore hold the manager that matches the running API level.
     */
    fun getLocalIpv4Address(): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val manager = S as ConnectivityManager?
            val linkProperties = manager?.getLinkProperties(manager.activeNetwork)
            val linkAddresses = linkProperties?.linkAddresses
            if (linkAddresses != null) {
                // First address that looks like IPv4
                val address = linkAddresses.firstOrNull {
                    // A dot in the host address is the test for IPv4 text; IPv6 text uses colons.
                    val hostAddress = it.address.hostAddress
                    hostAddress != null && hostAddress.contains('.')
                }
                return address?.address?.hostAddress
            }
        } else {
            val connectionInfo = (R as WifiManager).connectionInfo
            val ipAddress = connectionInfo.ipAddress
            // An ipAddress of 0 is treated as no address and gives null.
            if (ipAddress != 0) {
                return formatIpv4Address(ipAddress)
            }
        }
        return null
    }

    /**
     * The path in R is read as a properties file. A missing, non-regular or unreadable file
     * returns null without logging; an IOException is logged with the path through the logger in
     * S.
     */
    fun loadProperties(): Properties? {
        val path = R as String
        try {
            val file = File(path)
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

    /**
     * Wraps the store and transport context in a kind 15 instance and hands it to inTransaction as
     * the StoreFunction whose apply loads the events.
     */
    override fun execute(): Any? {
        val store = (R as Uploader).eventStore as SQLiteEventStore
        return store.inTransaction(MultiRoleCallback(15, store, S as TransportContext))
    }

    /**
     * An absent attribute means enabled. The TypedArray is recycled in finally, so it is released
     * even when reading throws, and this happens before setEnabled runs.
     */
    fun loadFromAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val array = (R as EditText).context.obtainStyledAttributes(attrs, TextViewAttrs.APP_COMPAT_TEXT_VIEW, defStyleAttr, 0)
        val enabled = try {
            if (array.hasValue(14)) array.getBoolean(14, true) else true
        } finally {
            array.recycle()
        }
        setEnabled(enabled)
    }

    /**
     * The new connection is bound to the EditText kept in R of the helper's MultiRoleHandler, not
     * to this instance's R.
     */
    fun onCreateInputConnection(connection: InputConnection?, info: EditorInfo?): EmojiInputConnection? {
        val helper = S as EmojiEditTextHelper
        // Null passes through, and a connection that is already an EmojiInputConnection is not wrapped
        // again.
        if (connection == null) {
            return null
        }
        val impl = helper.helper as MultiRoleHandler
        if (connection !is EmojiInputConnection) {
            return EmojiInputConnection(impl.R as EditText, connection, info)
        }
        return connection
    }

    /**
     * The backend factory is read from the holder on each call, so every CreationContext sees the
     * current value.
     */
    override fun get(): Any {
        val context = (R as InstanceHolder).instance as Context
        val backendFactory = (S as ValueHolder).get()
        return CreationContext(context, backendFactory as BackendFactory)
    }

    /**
     * The completed task is not inspected; only the registration this instance was built with is
     * removed.
     */
    override fun onComplete(task: CompletedTask) {
        val owner = R as ListenerOwner
        val listener = S as ListenerRegistration
        // Removal holds owner.lock, the lock that guards owner.listeners.
        synchronized(owner.lock) {
            owner.listeners.remove(listener)
        }
    }

    /**
     * For kind 8, the session is first dropped from releasedCaptureSessions. Ordinals 1 and 5 go
     * straight to the close check; 6, and 7 with a non-zero cameraDeviceError, log first; any
     * other state returns. For example, ordinal 7 with cameraDeviceError 0 returns without
     * closing. Other kinds release the Surface in R, then the SurfaceTexture in S.
     */
    override fun onSuccess(result: Void?) {
        when (Q) {
            8 -> {
                val camera = S as CameraImpl
                camera.releasedCaptureSessions.remove(R as CaptureSession)
                val ordinal = camera.state.ordinal
                if (ordinal != 1 && ordinal != 5) {
                    // Only ordinals 1, 5 and 6 reach the close check, and 7 does too when
                    // cameraDeviceError is non-zero; the camera closes only once
                    // releasedCaptureSessions holds no sessions.
                    if (ordinal != 6 && (ordinal != 7 || camera.cameraDeviceError == 0)) {
                        return
                    }
                    camera.debugLog("Camera reopen required. Checking if the current camera can be closed safely.", null)
                }
                if (camera.releasedCaptureSessions.isEmpty()) {
                    if (camera.cameraDevice != null) {
                        camera.debugLog("closing camera", null)
                        camera.cameraDevice.close()
                        // Nulling the device makes a later completion skip the close.
                        camera.cameraDevice = null
                    }
                }
            }
            else -> {
                (R as Surface).release()
                (S as SurfaceTexture).release()
            }
        }
    }

    /**
     * The pending reply is cleared before the value reaches the holder in S.
     */
    fun complete(value: String?) {
        val reply = R as PendingReply
        reply.hasValue = false
        reply.value = null
        (S as ValueHolder).set(value)
    }

    /**
     * Does nothing when the state is unchanged. Otherwise the watcher's init callback is first
     * removed from EmojiCompat under the write lock of initLock, then the flag flips.
     */
    fun setEnabled(enabled: Boolean) {
        val watcher = ((S as EmojiEditTextHelper).helper as MultiRoleHandler).S as EmojiTextWatcher
        if (watcher.enabled != enabled) {
            if (watcher.initCallback != null) {
                val compat = EmojiCompat.get()
                val callback = watcher.initCallback
                Preconditions.checkNotNull(callback, "initCallback cannot be null")
                val lock = compat.initLock
                lock.writeLock().lock()
                try {
                    compat.initCallbacks.remove(callback)
                } finally {
                    lock.writeLock().unlock()
                }
            }
            watcher.enabled = enabled
            if (enabled) {
                // On enabling, the current load state is pushed to watcher.editText right away.
                val loadState = EmojiCompat.get().getLoadState()
                EmojiTextWatcher.processOnLoad(watcher.editText, loadState)
            }
        }
    }

    /**
     * Non-map arguments throw before any state changes. If isCalledBack was true it is flipped to
     * false and this result is stored. Otherwise the previous pending callback is answered with
     * the unavailable string before being replaced, so only one result waits at a time.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.arguments !is Map<*, *>) {
            throw IllegalArgumentException("Map arguments expected")
        }
        val manager = S as ShareSuccessManager
        val isReady = manager.isCalledBack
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
                    share.share(call.argument("text") as String, call.argument("subject") as String?)
                    return
                }
                "shareUri" -> {
                    // The URI is shared as plain text with no subject.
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
            // Resetting isCalledBack to true and clearing the callback lets the next call take the
            // first branch.
            manager.isCalledBack.set(true)
            manager.callback = null
            result.error("Share failed", e.message, e)
        }
    }

    /**
     * Returns a one-element list. A missing file is logged at INFO, while IO errors and a
     * malformed file (a RuntimeException from load) are logged at ERROR; every failure returns
     * null.
     */
    override fun loadDebugMeta(): List<Properties>? {
        val logger = S as ILogger
        val assets = (R as Context).assets
        try {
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
            logger.log(SentryLevel.ERROR, e, "%s file is malformed.", "sentry-debug-meta.properties")
        }
        return null
    }

    companion object {
        // Formats a little-endian IPv4 address as dotted decimal
        @JvmStatic
        fun formatIpv4Address(ipAddress: Int): String {
            // The low byte comes first: 0x0100A8C0 formats as 192.168.0.1. Masking with 0xff keeps
            // a negative int correct despite the arithmetic shift.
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
