/*
 * A multi-purpose holder: an integer kind in Q and two untyped slots, R and S, are reused for many
 * unrelated roles. These include Flutter channel and keyboard handlers, emoji span building,
 * Sentry logging, envelopes and thread capture, CameraX stream spec selection, saved-state save
 * and restore, child bounds checks and a flow operator. Each constructor sets Q and fills R and S
 * with the objects one role needs. Each method then casts R and S to the types that role expects,
 * so calling it on an instance built for another role fails at the cast. Only collect and toString
 * branch on Q. The companion object adds a lazily built shared instance, decoders for system UI
 * JSON and a wrap counter.
 */
@file:Suppress("UNCHECKED_CAST")

package io.sentry

import android.animation.Animator
import android.animation.AnimatorSet
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.util.Log
import android.util.Pair
import android.util.Range
import android.util.SparseIntArray
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.camera.core.internal.compat.quirk.ImageCaptureFailedForSpecificCombinationQuirk
import androidx.camera.core.internal.compat.quirk.PreviewGreenTintQuirk
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import apicompat.Api33Impl
import base.CloseRunnable
import cameraimpl.CameraProvider
import cameraimpl.SupportedSurfaceCombination
import cameraimpl.SurfaceCombinations
import collectors.WhileCollector
import core.Strings
import core.TaskRunnable
import core.UseCase
import embedding.ChannelHolder
import embedding.CharacterCombiner
import embedding.KeyHandledCallback
import embedding.KeyResponder
import embedding.KeyStateResponder
import embedding.KeyboardHost
import embedding.ReplyAdapter
import embedding.SavedStateController
import embedding.SavedStateRegistry
import emoji.EmojiProcessCallback
import emoji.EmojiRasterizer
import emoji.EmojiSpan
import emoji.EmojiSpannable
import emojitext.EmojiEditableFactory
import emojitext.EmojiTextWatcher
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.BinaryMessenger.BinaryReply
import flows.AbortCollectException
import flows.ContextCollector
import flows.UpstreamFlow
import futures.FutureCallback
import geometry.Sizes
import holders.Box
import impl.AttachedSurfaceInfo
import impl.CameraConfig
import impl.CameraConfigOptions
import impl.CameraInfoInternal
import impl.ConfigFactory
import impl.ConfigSource
import impl.SupportedOutputSizesSorter
import impl.StreamSpec
import impl.SurfaceConfig
import impl.UseCaseConfig
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import logging.Logger
import io.flutter.plugin.common.JSONMethodCodec
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BasicMessageChannel.MessageHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import messaging.ConfigurationQueue
import messaging.IncomingMessageReply
import messaging.ReplyListener
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import platform.IconBrightness
import platform.OverlayKind
import platform.SentConfiguration
import platform.UiMode
import processing.OutputConfig
import processing.SurfaceOutputs
import quirks.DeviceQuirks
import startup.Initializer
import state.StateProvider
import streams.ConfigPair
import streams.StreamSpecResult
import streams.StreamSpecs
import style.SystemBarsStyle
import support.CollectPredicate
import support.StartAction
import surface.Processor
import sync.SyncLock
import tasks.ListenerRegistry
import tasks.Task
import tasks.TaskKey
import tasks.TaskListener
import usecases.UseCaseUtil
import util.Bundles
import app.util.Checks
import util.ProcessorTargets
import util.Registry
import io.sentry.util.Objects
import util.SavedStateReader
import util.SurfaceConfigs
import viewbounds.BoundFlags
import viewbounds.BoundsCallback
import java.net.MalformedURLException
import java.net.URI
import java.nio.ByteBuffer
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.coroutineContext

/**
 * Implements every callback interface that the roles need, so one instance can be registered as
 * whichever listener its constructor prepared it for.
 */
class MultiRoleHandler : KeyResponder, Flow<Any?>, EmojiProcessCallback, TaskListener, MethodChannel.MethodCallHandler,
    BinaryMessenger.BinaryMessageHandler, ReplyListener, FutureCallback<Any?>, ILogger {

    /**
     * Fixed at construction. collect treats 2 differently from all other values, and toString
     * treats 8 differently from all others.
     */
    @JvmField
    val Q: Int

    /**
     * First slot, whose type depends on the constructor. addSpan and value replace it after
     * construction; every other method only reads it.
     */
    @JvmField
    var R: Any? = null

    /**
     * Second slot. The two-argument kind constructor leaves it null, which the log methods check
     * for before delegating.
     */
    @JvmField
    var S: Any? = null

    /**
     * Appends one "category=value" entry to the list that the kind 8 constructor puts in R, and
     * toString later joins these entries. A null object becomes the text "null" through
     * Any?.toString().
     */
    fun add(`object`: Any?, category: String?) {
        // category first, then value
        val newExtra = Strings.concat(category, "=", `object`.toString())
        (this.R as ArrayList<String>).add(newExtra)
    }

    /**
     * Adds to the CopyOnWriteArraySet that the single-int constructor places in S for unlisted
     * kinds, so adding while another thread iterates does not fail.
     */
    fun addPackage(name: String, version: String) {
        val entry = io.sentry.protocol.SentryPackage(name, version)
        (this.S as CopyOnWriteArraySet<Any?>).add(entry)
    }

    constructor(kind: Int, value0: Any?) {
        this.Q = kind
        this.R = value0
        this.S = null
    }

    constructor(kind: Int, value0: Any?, extra0: Any?) {
        this.Q = kind
        this.R = value0
        this.S = extra0
    }

    // The first argument is stored in S, the second in R.
    constructor(value0: Any?, extra0: Any?, kind: Int, isPrivateConstructor: Boolean) {
        this.Q = kind
        this.S = value0
        this.R = extra0
    }

    /**
     * Kind 21: R keeps the queue and S gets a fresh Registry. Initializer.ensureStarted() runs
     * only after both fields are set.
     */
    constructor(queue: ConfigurationQueue) {
        Q = 21
        S = Registry()
        R = queue
        Initializer.ensureStarted()
    }

    /**
     * Kind 8: S is the object whose simple class name toString prints, and R starts as the empty
     * list that add fills.
     */
    constructor(instance: Any?) {
        Q = 8
        S = instance
        R = ArrayList<String>()
    }

    /**
     * Kind 27: the URL is parsed eagerly, so bad input fails at construction. URI.create itself
     * throws IllegalArgumentException for bad syntax, and a MalformedURLException from toURL is
     * rethrown as IllegalArgumentException.
     */
    constructor(url: String?, headers: HashMap<String?, String?>?) {
        Q = 27
        Objects.requireNonNull(url, "url is required")
        try {
            R = URI.create(url).toURL()
        } catch (e: MalformedURLException) {
            throw IllegalArgumentException("Failed to compose the Sentry's server URL.", e)
        }
        S = headers
    }

    /**
     * Kind 23: R is the controller that performSave and performRestore use, and S is a new
     * registry linked back to that same controller.
     */
    constructor(controller: SavedStateController) {
        Q = 23
        R = controller
        val registry = SavedStateRegistry()
        registry.controller = controller
        S = registry
    }

    /**
     * Kind 1: onKeyEvent uses the combiner in S and the holder in R. The holder's target must be a
     * BasicMessageChannel by the time a key event arrives.
     */
    constructor(channelHolder: ChannelHolder) {
        Q = 1
        S = CharacterCombiner()
        R = channelHolder
    }

    /**
     * Kind 9: onMethodCall reads the host in S. R starts as an empty map, which is returned as-is
     * while the host has no keyboard manager.
     */
    constructor(keyboardHost: KeyboardHost) {
        Q = 9
        S = keyboardHost
        R = HashMap<Any?, Any?>()
    }

    /**
     * Kind 28: both header and items must be non-null. The items collection is stored as given.
     */
    constructor(header: SentryEnvelopeHeader?, items: Collection<*>?) {
        Q = 28
        Objects.requireNonNull(header, "SentryEnvelopeHeader is required.")
        R = header
        Objects.requireNonNull(items, "SentryEnvelope items are required.")
        S = items
    }

    /**
     * Kind 29: only options is checked for null here, but getCurrentThreads casts both R and S to
     * non-null types.
     */
    constructor(stackTraceFactory: SentryStackTraceFactory?, options: SentryOptions?) {
        Q = 29
        R = stackTraceFactory
        Objects.requireNonNull(options, "The SentryOptions is required")
        S = options
    }

    /**
     * Kind 18 leaves R and S null. Any kind not listed, including 0 used by getInstance(), gets two empty
     * CopyOnWriteArraySets.
     */
    constructor(action: Int) {
        Q = action
        when (action) {
            // Kind 16: both slots hold the results of the device quirk lookups.
            16 -> {
                R = DeviceQuirks.INSTANCE.get(ImageCaptureFailedForSpecificCombinationQuirk::class.java)
                S = DeviceQuirks.INSTANCE.get(PreviewGreenTintQuirk::class.java)
            }

            18 -> {
            }

            // Kind 19: two separate arrays. invalidateSpanIndexCache clears only the one in R.
            19 -> {
                R = SparseIntArray()
                S = SparseIntArray()
            }

            // Kind 24: a lock alongside an insertion-ordered map.
            24 -> {
                R = ReentrantLock()
                S = LinkedHashMap<Any?, Any?>()
            }

            else -> {
                R = CopyOnWriteArraySet<Any?>()
                S = CopyOnWriteArraySet<Any?>()
            }
        }
    }

    /**
     * Also kind 28. It builds the header from the event id and SDK info, with null as the third
     * argument, and wraps the single item in a one-element list. A null item is stored as-is.
     */
    constructor(eventId: io.sentry.protocol.SentryId?, sdkInfo: io.sentry.protocol.SdkVersion?, item: SentryEnvelopeItem?) {
        Q = 28
        R = SentryEnvelopeHeader(eventId, sdkInfo, null)
        val items = ArrayList<Any?>(1)
        items.add(item)
        S = items
    }

    /**
     * Kind 10: creates a JSON-coded method channel on "flutter/platform", keeps it in R, and
     * routes its calls through a ChannelHolder that wraps this instance. S stays null.
     */
    constructor(messenger: BinaryMessenger) {
        Q = 10
        val platformHandler = ChannelHolder(23, this)
        val messageChannel =
            MethodChannel(messenger, "flutter/platform", JSONMethodCodec.INSTANCE, null)
        R = messageChannel
        messageChannel.setMethodCallHandler(platformHandler)
    }

    /**
     * Kind 25: on API 33 and above, the view is prepared before it is stored. Setting
     * channelHolder.target to this lets the holder reach this instance.
     */
    constructor(view: View, inputMethodManager: InputMethodManager, channelHolder: ChannelHolder) {
        Q = 25
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Api33Impl.prepare(view)
        }
        S = view
        R = inputMethodManager
        channelHolder.target = this
    }

    /**
     * Kind 14: wraps the single animator in a new AnimatorSet kept in S, and R stays null.
     */
    constructor(animator: Animator) {
        Q = 14
        R = null
        val animatorSet = AnimatorSet()
        S = animatorSet
        animatorSet.play(animator)
    }

    /**
     * Kind 7: editText must be non-null, because the !! below throws otherwise. The watcher is
     * attached first, and then the editable factory is installed.
     */
    constructor(editText: EditText?) {
        Q = 7
        R = editText
        val watcher = EmojiTextWatcher(editText)
        S = watcher
        editText!!.addTextChangedListener(watcher)
        // Double-checked creation under LOCK, so only one shared EmojiEditableFactory is ever
        // published.
        if (EmojiEditableFactory.instance == null) {
            synchronized(EmojiEditableFactory.LOCK) {
                if (EmojiEditableFactory.instance == null) {
                    val parent = EmojiEditableFactory()
                    try {
                        // The class is looked up without initializing it. Any failure is swallowed
                        // and leaves watcherClass unset, but the factory is still published below.
                        EmojiEditableFactory.watcherClass = Class.forName(
                            "android.text.DynamicLayout" + "\$" + "ChangeWatcher",
                            false,
                            EmojiEditableFactory::class.java.classLoader
                        )
                    } catch (e: Throwable) {
                        // Ignore, watcherClass stays unset
                    }
                    EmojiEditableFactory.instance = parent
                }
            }
        }
        // Every EditText handled this way receives the same shared factory instance.
        editText.setEditableFactory(EmojiEditableFactory.instance)
    }

    /**
     * Flags start at 0; findOneViewWithinBoundFlags and isViewWithinBoundFlags set them before every bounds
     * test.
     */
    constructor(callback: BoundsCallback) {
        Q = 20
        R = callback
        val boundFlags = BoundFlags()
        boundFlags.flags = 0
        S = boundFlags
    }

    /**
     * Decodes the bytes with the codec of the channel in S and passes the message to the handler
     * in R, together with a reply wrapping nativeReply.
     */
    override fun onMessage(message: ByteBuffer, nativeReply: BinaryReply) {
        val stringChannel = this.S as BasicMessageChannel<Any?>
        try {
            (this.R as MessageHandler<Any?>).onMessage(
                (stringChannel.codec as MessageCodec<Any?>).decodeMessage(message),
                IncomingMessageReply(this,
                    nativeReply
                )
            )
        } catch (ex: RuntimeException) {
            // A RuntimeException from either decoding or the handler is logged under the channel's
            // name and answered with null, so the native side still receives a reply.
            Log.e("BasicMessageChannel#" + stringChannel.name, "Failed to handle message", ex)
            nativeReply.reply(null)
        }
    }


    /**
     * Removes the registry entry whose key is the TaskKey held in R.
     */
    override fun removeListener(listener: Task?) {
        val listeners = (this.S as ListenerRegistry).listeners
        listeners.remove(this.R as TaskKey?)
    }

    /**
     * Walks child indices from target towards totalChildCount, which is excluded. It returns the
     * first child matching the acceptable flags, or else the last child in walk order that matched
     * partiallyVisible, or null. For example, target 3 and totalChildCount 0 visits 3, 2 and 1.
     * When target equals totalChildCount, nothing is visited and the result is null.
     */
    fun findOneViewWithinBoundFlags(
        target: Int,
        totalChildCount: Int,
        acceptable: Int,
        partiallyVisible: Int,
    ): View? {
        val lm = this.R as BoundsCallback
        val pStart = lm.getParentStart()
        val pEnd = lm.getParentEnd()
        // The step direction comes from which bound is larger, so the same loop serves both
        // forward and backward scans.
        val next = if (totalChildCount > target) 1 else -1
        var partial: View? = null
        var i = target
        // Stops on equality, so the end index itself is never tested.
        while (i != totalChildCount) {
            val child = lm.getChildAt(i)
            val childStart = lm.getChildStart(child)
            val childEnd = lm.getChildEnd(child)
            // The one BoundFlags in S is overwritten for every child, so its fields describe only
            // the last test made.
            val helper = this.S as BoundFlags
            helper.rvStart = pStart
            helper.rvEnd = pEnd
            helper.childStart = childStart
            helper.childEnd = childEnd
            // A flags value of 0 skips that test entirely.
            if (acceptable != 0) {
                helper.flags = acceptable
                if (helper.boundsMatch()) {
                    return child
                }
            }
            if (partiallyVisible != 0) {
                helper.flags = partiallyVisible
                // A later partial match replaces an earlier one, which keeps only the last one
                // seen.
                if (helper.boundsMatch()) {
                    partial = child
                }
            }
            i += next
        }
        return partial
    }

    /**
     * Forwards to the ILogger in S only when S is non-null and isEnabled allows the level. The two
     * overloads below use the same gate.
     */
    override fun log(level: SentryLevel, message: String, vararg args: Any?) {
        if (this.S != null && isEnabled(level)) {
            (this.S as ILogger?)!!.log(level, message, *args)
        }
    }

    override fun log(level: SentryLevel, message: String, throwable: Throwable?) {
        if (this.S != null && isEnabled(level)) {
            (this.S as ILogger?)!!.log(level, message, throwable)
        }
    }

    override fun log(
        level: SentryLevel,
        throwable: Throwable?,
        message: String,
        vararg args: Any?
    ) {
        if (this.S != null && isEnabled(level)) {
            (this.S as ILogger?)!!.log(level, throwable, message, *args)
        }
    }

    /**
     * Reads the options in R before the null check, so R must hold SentryOptions even for a null
     * level. A level passes only when debug is on and its ordinal is at least the diagnostic
     * level's. For example, with diagnostic level WARNING, ERROR passes if ERROR is declared after
     * WARNING.
     */
    override fun isEnabled(level: SentryLevel?): Boolean {
        val options = this.R as SentryOptions
        val diagnosticLevel = options.getDiagnosticLevel()
        if (level == null) {
            return false
        }
        return options.isDebug() && level.ordinal >= diagnosticLevel.ordinal
    }

    /**
     * The result must be SurfaceOutputs, and the processor comes from the Box in S. If the
     * processor is already released, the outputs are closed at once. Otherwise a task over
     * processor and outputs is submitted, with a CloseRunnable for the same outputs as the second
     * argument.
     */
    override fun onSuccess(result: Any?) {
        val outputs = result as SurfaceOutputs
        val processor = (this.S as Box).value as Processor
        if (processor.released.get()) {
            outputs.close()
        } else {
            val action = TaskRunnable(15, processor, outputs)
            processor.execute(action, CloseRunnable(14, outputs))
        }
    }

    /**
     * Targets come from the OutputConfig in R. A CancellationException with targets equal to 2 is
     * logged at debug level and ignored. Every other failure is logged as a warning together with
     * the throwable.
     */
    override fun onFailure(throwable: Throwable?) {
        val config = this.R as OutputConfig
        val targets = config.targets
        if (targets == 2 && throwable is CancellationException) {
            Logger.debug("DualSurfaceProcessorNode", "Downstream VideoCapture failed to provide Surface.")
            return
        }
        Logger.warn(
            "DualSurfaceProcessorNode",
            "Downstream node failed to provide Surface. Target: ${ProcessorTargets.describe(targets)}",
            throwable
        )
    }

    /**
     * Stays null until addSpan creates the spannable.
     */
    override fun getSpannable(): Any? = this.R as EmojiSpannable?

    override fun addSpan(
        span: CharSequence,
        start: Int,
        end: Int,
        flag: EmojiRasterizer
    ): Boolean {
        // When bit 4 of flag.flags is set, no span is added, yet true is still returned.
        if ((flag.flags and 4) > 0) {
            return true
        }
        // Created lazily on the first span: an existing Spannable is wrapped directly, and other
        // text is copied into a SpannableString. Text that never gets a span leaves R null.
        if (this.R as EmojiSpannable? == null) {
            this.R = EmojiSpannable(if (span is Spannable) span else SpannableString(span))
        }
        // Exclusive-exclusive spans do not grow when text is inserted at either edge.
        val frameworkSpan = EmojiSpan(flag)
        (this.R as EmojiSpannable).setSpan(frameworkSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return true
    }

    /**
     * With no keyboard manager, it answers success with the map currently in R before looking at
     * the method name, so even unknown methods succeed. Otherwise only "getKeyboardState" is
     * served, and other names get notImplemented.
     */
    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val keyboardHost = this.S as KeyboardHost
        if (keyboardHost.keyboardManager == null) {
            result.success(this.R as Map<*, *>?)
            return
        }
        when (call.method) {
            "getKeyboardState" -> try {
                // The first responder must be a KeyStateResponder. The unmodifiable wrapper is a
                // view, so later changes to pressedKeys show through in the stored map.
                val responders = keyboardHost.keyboardManager!!.responders
                this.value(
                    Collections.unmodifiableMap((responders[0] as KeyStateResponder).pressedKeys as Map<Any?, Any?>)
                )
            } catch (e: IllegalStateException) {
                // An IllegalStateException becomes an error result and leaves R unchanged.
                result.error(
                    "error", e.message, null
                )
                return
            }

            else -> {
                result.notImplemented()
                return
            }
        }
        result.success(this.R as Map<*, *>?)
    }

    /**
     * Replaces R, so later calls made without a keyboard manager return this last snapshot.
     */
    private fun value(state: Map<Any?, Any?>) {
        this.R = state
    }

    /**
     * Removes the configuration in R from the queue held in S, and logs an error whenever entries
     * remain afterwards.
     */
    override fun onConfigRemoved(reply: Any?) {
        val queue = this.S as ConfigurationQueue
        val q = queue.queue
        val configuration = this.R as SentConfiguration
        q.remove(configuration)
        if (!queue.queue.isEmpty()) {
            Log.e(
                "SettingsChannel",
                "The queue becomes empty after removing config generation ${configuration.generation}"
            )
        }
    }

    /**
     * Kind 2 first runs the start action in R against a context-checking wrapper of the collector,
     * then collects the upstream in S directly into the original collector. All other kinds
     * collect another MultiRoleHandler through a WhileCollector.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (this.Q) {
            2 -> {
                val safeCollector = ContextCollector(collector, coroutineContext)
                try {
                    (R as StartAction).run(safeCollector)
                } finally {
                    // Released in finally, so the wrapper is released even when the start action
                    // throws, in which case the upstream is never collected.
                    safeCollector.release()
                }
                (S as UpstreamFlow).collect(collector)
            }

            else -> {
                // Other kinds need another MultiRoleHandler flow in R and the stopping predicate in S.
                val upstream = R as MultiRoleHandler
                val predicate = S as CollectPredicate
                // The predicate in S is what WhileCollector consults to decide when to stop.
                val whileCollector = WhileCollector(predicate, collector)
                try {
                    upstream.collect(whileCollector)
                } catch (e: AbortCollectException) {
                    // Only aborts raised by this collector end the collection quietly.
                    if (e.owner !== whileCollector) {
                        throw e
                    }
                    // After a quiet abort, this still throws if the coroutine was cancelled in the
                    // meantime.
                    coroutineContext.ensureActive()
                }
            }
        }
    }

    /**
     * Only ACTION_DOWN and ACTION_UP events are forwarded; any other action is answered false
     * immediately. The negated action value is used only to choose between "keyup" and "keydown".
     */
    override fun onKeyEvent(keyEvent: KeyEvent, reply: KeyHandledCallback) {
        val action = keyEvent.action
        val eventType: Int
        when (action) {
            KeyEvent.ACTION_DOWN -> eventType = -KeyEvent.ACTION_DOWN
            KeyEvent.ACTION_UP -> eventType = -KeyEvent.ACTION_UP
            else -> {
                reply.onKeyEventHandled(false)
                return
            }
        }

        val combiner = this.S as CharacterCombiner
        // The combiner in S is reused for every event on this instance and is fed each down or up
        // event's unicodeChar.
        val c: Char = combiner.combine(keyEvent.unicodeChar)
        val responseHandler = ReplyAdapter(0, reply)
        val holder = this.R as ChannelHolder
        // This is the event's character with meta state 0, sent alongside the meta-applied
        // codePoint.
        val plainCodePoint = keyEvent.getUnicodeChar(0)
        val packet = HashMap<String, Any>()
        packet["type"] = if (eventType == -KeyEvent.ACTION_UP) "keyup" else "keydown"
        packet["keymap"] = "android"
        packet["flags"] = keyEvent.flags
        packet["plainCodePoint"] = plainCodePoint
        packet["codePoint"] = keyEvent.unicodeChar
        packet["keyCode"] = keyEvent.keyCode
        packet["scanCode"] = keyEvent.scanCode
        packet["metaState"] = keyEvent.metaState
        packet["character"] = c.toString()
        packet["source"] = keyEvent.source
        packet["deviceId"] = keyEvent.deviceId
        packet["repeatCount"] = keyEvent.repeatCount
        (holder.target as BasicMessageChannel<Any?>).send(packet, ReplyAdapter(6, responseHandler))
    }

    /**
     * Describes each attached use case as an AttachedSurfaceInfo and records its current spec. It
     * then asks the camera's SupportedSurfaceCombination to suggest specs for the new use cases,
     * which may also re-suggest attached ones. The result starts from the attached specs and is
     * overwritten by every suggestion. R must be a CameraProvider and S a SurfaceCombinations, and
     * the camera id must be listed in it.
     */
    fun getSuggestedStreamSpecs(
        cameraMode: Int,
        cameraInfoInternal: CameraInfoInternal,
        newUseCases: ArrayList<UseCase>,
        attachedUseCases: ArrayList<UseCase>,
        cameraConfig: CameraConfig,
        targetFrameRate: Range<Int>,
        isStrict: Boolean
    ): StreamSpecResult {
        val attachedSurfaces = ArrayList<AttachedSurfaceInfo>()
        val cameraId = cameraInfoInternal.getCameraId()
        val specsByUseCase: MutableMap<Any?, Any?> = LinkedHashMap()
        val useCasesBySurface: MutableMap<Any?, Any?> = LinkedHashMap()
        // Every attached use case must already have a stream spec and a resolution; otherwise
        // IllegalArgumentException is thrown.
        for (useCase in attachedUseCases) {
            val streamSpec = useCase.attachedStreamSpec
                ?: throw IllegalArgumentException("Attached stream spec cannot be null for already attached use cases.")
            val combinations = this.S as SurfaceCombinations?
                ?: throw IllegalStateException("Required value was null.")
            val inputFormat = useCase.currentConfig.getInputFormat()
            val resolution = useCase.attachedStreamSpec?.resolution
                ?: throw IllegalArgumentException("Attached surface resolution cannot be null for already attached use cases.")
            val captureType = useCase.currentConfig.getCaptureType()
            val supported = combinations.byCameraId.get(cameraId) as SupportedSurfaceCombination?
            Checks.check("No such camera id in supported combination list: " + cameraId, supported != null)
            val sizeDefinition = supported!!.sizeDefinitionFor(inputFormat)
            val configSource = ConfigSource.CAPTURE_SESSION_TABLES
            val defaultCaptureType = SurfaceConfig.DEFAULT_CAPTURE_TYPE
            // Converts format and resolution into a SurfaceConfig using the camera's size
            // definition for that format and the capture-session tables.
            val surfaceConfig =
                SurfaceConfigs.transform(inputFormat, resolution, sizeDefinition, cameraMode, configSource, captureType)
            val format = useCase.currentConfig.getInputFormat()
            val size = useCase.attachedStreamSpec?.resolution!!
            val captureTypes = UseCaseUtil.captureTypes(useCase)
            val sessionType = useCase.currentConfig.retrieveOption(UseCaseConfig.OPTION_SESSION_TYPE, 0) as Int
            val frameRateRange = useCase.currentConfig.retrieveOption(
                UseCaseConfig.OPTION_TARGET_FRAME_RATE,
                StreamSpec.DEFAULT_FRAME_RATE_RANGE
            ) as Range<*>? ?: throw IllegalArgumentException("Required value was null.")
            val strictFrameRate =
                (useCase.currentConfig.retrieveOption(UseCaseConfig.OPTION_STRICT_FRAME_RATE, false) as Boolean?)!!
            val surfaceInfo = AttachedSurfaceInfo(
                surfaceConfig,
                format,
                size,
                streamSpec.dynamicRange,
                captureTypes,
                streamSpec.implementationOptions,
                sessionType,
                frameRateRange,
                strictFrameRate
            )
            attachedSurfaces.add(surfaceInfo)
            // Two maps key the same data in opposite directions, so that suggestions keyed by
            // surface can be mapped back to their use case.
            useCasesBySurface.put(surfaceInfo, useCase)
            specsByUseCase.put(useCase, streamSpec)
        }
        val pair = Pair(specsByUseCase, useCasesBySurface)
        val attachedByInfo = pair.second as Map<Any?, Any?>
        val emptyFactory = ConfigFactory.EMPTY
        // Builds a config pair for each new use case, using the camera config's factory or
        // ConfigFactory.EMPTY when none is set.
        val configPairs = StreamSpecs.configPairs(
            newUseCases,
            cameraConfig.retrieveOption(CameraConfigOptions.OPTION_CONFIG_FACTORY, emptyFactory) as ConfigFactory,
            this.R as CameraProvider,
            targetFrameRate
        ) as Map<Any?, Any?>
        val newCameraId = cameraInfoInternal.getCameraId()
        val streamSpecs: MutableMap<Any?, Any?> = LinkedHashMap()
        val frameRate: Int
        if (!newUseCases.isEmpty()) {
            val useCasesByConfig = LinkedHashMap<Any?, Any?>()
            val sizesByConfig = LinkedHashMap<Any?, Any?>()
            var sensorRect: Rect? = null
            // A NullPointerException from getSensorRect is swallowed, and the sorter then receives
            // a null sensor size.
            try {
                sensorRect = cameraInfoInternal.getSensorRect()
            } catch (e: NullPointerException) {
            }
            val sensorSize = if (sensorRect != null) Sizes.fromRect(sensorRect) else null
            val sizeSorter = SupportedOutputSizesSorter(cameraInfoInternal, sensorSize)
            var previewStabilizationOn = false
            for (useCase in newUseCases) {
                val configPair = configPairs.get(useCase) as ConfigPair?
                    ?: throw IllegalArgumentException("Required value was null.")
                val mergedConfig =
                    useCase.mergeConfigs(cameraInfoInternal, configPair.extendedConfig, configPair.cameraDefaultConfig)
                useCasesByConfig.put(mergedConfig, useCase)
                sizesByConfig.put(mergedConfig, sizeSorter.getSortedSupportedOutputSizes(mergedConfig))
                // A preview stabilization mode of 2 on any merged config turns the flag on for the
                // whole query.
                if (mergedConfig.getPreviewStabilizationMode() == 2) {
                    previewStabilizationOn = true
                }
            }
            val combinations = this.S as SurfaceCombinations?
                ?: throw IllegalStateException("Required value was null.")
            val attachedSurfaceList = ArrayList(attachedByInfo.keys)
            val hasVideoCapture = newUseCases.any { StreamSpecs.hasVideoCapture(it) }
            // Fails when there are no configs, although the enclosing if already requires at least
            // one new use case.
            Checks.check("No new use cases to be bound.", !sizesByConfig.isEmpty())
            val supported = combinations.byCameraId.get(newCameraId) as SupportedSurfaceCombination?
            Checks.check("No such camera id in supported combination list: " + newCameraId, supported != null)
            val queryResult = supported!!.suggestStreamSpecs(
                cameraMode,
                attachedSurfaceList,
                sizesByConfig,
                previewStabilizationOn,
                hasVideoCapture,
                isStrict
            )
            // Every new use case must receive a suggestion, or IllegalArgumentException is thrown.
            for ((config, useCase) in useCasesByConfig) {
                val spec = (queryResult.useCaseSpecs as Map<Any?, Any?>).get(config)
                    ?: throw IllegalArgumentException("Required value was null.")
                streamSpecs.put(useCase, spec)
            }
            // Only surfaces built in the first loop map back to a use case; any other suggested
            // surface is ignored.
            for ((surfaceInfo, spec) in queryResult.attachedSurfaceSpecs as Map<Any?, Any?>) {
                if (attachedByInfo.containsKey(surfaceInfo)) {
                    val useCase = attachedByInfo.get(surfaceInfo)
                        ?: throw IllegalArgumentException("Required value was null.")
                    streamSpecs.put(useCase, spec)
                }
            }
            frameRate = queryResult.frameRate
        } else {
            // With no new use cases there is no query, and Int.MAX_VALUE is reported as the frame
            // rate.
            frameRate = Int.MAX_VALUE
        }
        val first = pair.first as Map<Any?, Any?>
        // The attached specs go in first and putAll then overwrites them, so a fresh suggestion
        // wins for a use case that appears in both.
        val allSpecs = LinkedHashMap<Any?, Any?>(first)
        allSpecs.putAll(streamSpecs)
        return StreamSpecResult(allSpecs, frameRate)
    }

    /**
     * Returns null for an empty map without touching it. Otherwise it adds the current thread to
     * the caller's map if missing, which mutates that map, and builds one SentryThread per entry
     * in map iteration order. A thread is marked crashed if it is the current thread and
     * ignoreCurrentThread is false, or if its id is in mechanismThreadIds. For example, with
     * ignoreCurrentThread true and ids [5], only thread 5 is crashed.
     */
    fun getCurrentThreads(
        threads: MutableMap<Thread, Array<StackTraceElement>>,
        mechanismThreadIds: ArrayList<Long>?,
        ignoreCurrentThread: Boolean
    ): ArrayList<Any?>? {
        val currentThread = Thread.currentThread()
        if (!threads.isEmpty()) {
            val result = ArrayList<Any?>()
            if (!threads.containsKey(currentThread)) {
                threads.put(currentThread, currentThread.stackTrace)
            }
            for (entry in threads.entries) {
                val thread = entry.key
                val crashed = thread === currentThread && !ignoreCurrentThread ||
                    mechanismThreadIds != null && mechanismThreadIds.contains(thread.id)
                val frames = entry.value
                val source = entry.key
                val sentryThread = io.sentry.protocol.SentryThread()
                sentryThread.name = source.name
                sentryThread.priority = source.priority
                sentryThread.id = source.id
                sentryThread.isDaemon = source.isDaemon
                sentryThread.state = source.state.name
                sentryThread.isCrashed = crashed
                val stackFrames = (this.R as SentryStackTraceFactory).getStackFrames(frames, false)
                // A stack trace is attached only when the options allow it and at least one frame
                // was produced, and it is marked as a snapshot.
                if ((this.S as SentryOptions).isAttachStacktrace() && stackFrames != null && !stackFrames.isEmpty()) {
                    val stackTrace = io.sentry.protocol.SentryStackTrace(stackFrames)
                    stackTrace.snapshot = java.lang.Boolean.TRUE
                    sentryThread.stacktrace = stackTrace
                }
                result.add(sentryThread)
            }
            return result
        }
        return null
    }

    /**
     * Clears the array in R while leaving the array in S untouched.
     */
    fun invalidateSpanIndexCache() {
        (this.R as SparseIntArray).clear()
    }

    /**
     * Starts from any restored state that has not yet been consumed, then writes each provider's
     * saved bundle under its key while holding the controller's lock. A provider key that matches
     * a restored key therefore overwrites it. The bundle is written to outBundle only when
     * non-empty.
     */
    fun performSave(outBundle: Bundle) {
        val controller = this.R as SavedStateController
        val components = emptyArray<kotlin.Pair<String, Any?>>()

        val result = Bundles.create(*components)

        val savedState: Bundle? = controller.restoredState as Bundle?
        if (savedState != null) {
            result.putAll(savedState)
        }
        synchronized(controller.lock as SyncLock, block = {
            for ((key, value) in (controller.providers as LinkedHashMap<String, StateProvider>).entries) {
                val name: String = key
                val state: Bundle = value.saveState()
                result.putBundle(name, state)
            }
        })
        if (!result.isEmpty) {
            outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", result)
        }

    }

    /**
     * Attaches the controller first if needed. Restore must happen before the owner reaches
     * STARTED and only once. isRestored is set even when savedState lacks the key, so a second
     * call throws even if the first found nothing.
     */
    fun performRestore(savedState: Bundle?) {
        val controller = this.R as SavedStateController
        if (!controller.attached) {
            controller.performAttach()
        }
        val owner: LifecycleOwner = controller.owner
        if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            throw IllegalStateException("performRestore cannot be called when owner is ${owner.lifecycle.currentState}")
        }
        if (controller.isRestored) {
            throw IllegalStateException("SavedStateRegistry was already restored.")
        }
        controller.restoredState =
            if (savedState != null && savedState.containsKey("androidx.lifecycle.BundlableSavedStateRegistry.key")) {
                SavedStateReader.read("androidx.lifecycle.BundlableSavedStateRegistry.key", savedState)
            } else {
                null
            }
        controller.isRestored = true
    }

    /**
     * For kind 8 it prints S's simple class name followed by R's entries in braces. For example, a
     * Foo with entries "a=1" and "b=2" gives "Foo{a=1, b=2}". S must be non-null. All other kinds
     * use the default Object text.
     */
    override fun toString(): String {
        when (Q) {

            8 -> {
                val sb = StringBuilder(100)
                sb.append(this.S!!::class.java.simpleName)
                sb.append('{')

                val entries = this.R as ArrayList<String>
                val length = entries.size
                for (i in 0 until length) {
                    sb.append(entries[i])
                    if (i < length - 1) {
                        sb.append(", ")
                    }
                }

                sb.append('}')
                return sb.toString()
            }

            else -> return super.toString()
        }

    }

    /**
     * Same bounds test as findOneViewWithinBoundFlags for a single view, but always with the fixed
     * flag value below rather than one from the caller. It overwrites the shared helper's fields.
     */
    fun isViewWithinBoundFlags(view: View?): Boolean {
        val lm = this.R as BoundsCallback
        val pStart = lm.getParentStart()
        val pEnd = lm.getParentEnd()
        val childStart = lm.getChildStart(view)
        val childEnd = lm.getChildEnd(view)

        val helper = this.S as BoundFlags
        helper.rvStart = pStart
        helper.rvEnd = pEnd
        helper.childStart = childStart
        helper.childEnd = childEnd
        // Fixed flag value used in place of a caller-supplied one.
        helper.flags = 24579
        return helper.boundsMatch()
    }

    companion object {

        /**
         * Public and volatile, so direct assignment can replace the instance that getInstance
         * hands out.
         */
        @Volatile
        @JvmField
        var instance: MultiRoleHandler? = null

        /**
         * Keeps input order and duplicates. Values whose ordinal is 0 or 1 become TOP_OVERLAYS or
         * BOTTOM_OVERLAYS, and other ordinals are dropped. Exceptions from fromValue or getString
         * propagate.
         */
        @JvmStatic
        @Throws(NoSuchFieldException::class, JSONException::class)
        fun decodeSystemUiOverlays(handler: MultiRoleHandler, overlays: JSONArray): ArrayList<OverlayKind> {
            val overlaySet = ArrayList<OverlayKind>()
            for (i in 0 until overlays.length()) {
                when (OverlayKind.fromValue(overlays.getString(i)).ordinal) {
                    0 -> overlaySet.add(OverlayKind.TOP_OVERLAYS)
                    1 -> overlaySet.add(OverlayKind.BOTTOM_OVERLAYS)
                }
            }

            return overlaySet
        }

        @JvmStatic
        @Throws(NoSuchFieldException::class)
        fun decodeSystemUiMode(handler: MultiRoleHandler, requested: String): UiMode {
            return when (UiMode.fromValue(requested).ordinal) {
                0 -> UiMode.LEAN_BACK
                1 -> UiMode.IMMERSIVE
                2 -> UiMode.IMMERSIVE_STICKY
                else -> UiMode.EDGE_TO_EDGE
            }
        }

        /**
         * Every key is optional. JSONObject.isNull is true both for a missing key and for an
         * explicit JSON null, and either case gives null. A present value of the wrong type makes
         * getInt or getBoolean throw JSONException.
         */
        @JvmStatic
        @Throws(NoSuchFieldException::class, JSONException::class)
        fun decodeSystemChromeStyle(handler: MultiRoleHandler, configJson: JSONObject): SystemBarsStyle {
            // Status Bar Configuration
            val statusBarColor =
                if (!configJson.isNull("statusBarColor")) configJson.getInt("statusBarColor") else null
            val statusBarIconBrightness =
                if (!configJson.isNull("statusBarIconBrightness")) IconBrightness.fromValue(
                    (configJson.getString("statusBarIconBrightness"))
                ) else null
            val systemStatusBarContrastEnforced =
                if (!configJson.isNull("systemStatusBarContrastEnforced")) configJson.getBoolean(
                    "systemStatusBarContrastEnforced"
                ) else null

            // Navigation Bar Configuration
            val systemNavigationBarColor =
                if (!configJson.isNull("systemNavigationBarColor")) configJson.getInt("systemNavigationBarColor") else null
            val systemNavigationBarIconBrightness =
                if (!configJson.isNull("systemNavigationBarIconBrightness")) IconBrightness.fromValue(
                    (configJson.getString("systemNavigationBarIconBrightness"))
                ) else null
            val systemNavigationBarDividerColor =
                if (!configJson.isNull("systemNavigationBarDividerColor")) configJson.getInt("systemNavigationBarDividerColor") else null
            val systemNavigationBarContrastEnforced =
                if (!configJson.isNull("systemNavigationBarContrastEnforced")) configJson.getBoolean(
                    "systemNavigationBarContrastEnforced"
                ) else null

            return SystemBarsStyle(
                statusBarColor,
                statusBarIconBrightness,
                systemStatusBarContrastEnforced,
                systemNavigationBarColor,
                systemNavigationBarIconBrightness,
                systemNavigationBarDividerColor,
                systemNavigationBarContrastEnforced
            )
        }

        /**
         * Lazy singleton with double-checked locking; instance is volatile, so other threads see the
         * fully built instance.
         */
        @JvmStatic
        fun getInstance(): MultiRoleHandler? {
            if (instance == null) {
                synchronized(MultiRoleHandler::class.java) {
                    if (instance == null) {
                        instance = MultiRoleHandler(0)
                    }
                }
            }
            return instance
        }

        /**
         * Counts how many times a run of inputLength characters wraps at wrapLength. A counter
         * reaching wrapLength adds a wrap and restarts at 0, and a final partial line adds one
         * more only when current + 1 exceeds wrapLength. For example, countWraps(5, 2) gives 2 and
         * countWraps(3, 1) gives 3. With wrapLength 0, every character wraps and one more is added
         * at the end.
         */
        @JvmStatic
        fun countWraps(inputLength: Int, wrapLength: Int): Int {
            var current = 0
            var wraps = 0
            for (i in 0 until inputLength) {
                current++
                if (current == wrapLength) {
                    wraps++
                    current = 0
                } else if (current > wrapLength) {
                    wraps++
                    current = 1
                }
            }
            if (current + 1 > wrapLength) wraps++
            return wraps
        }

    }

}
