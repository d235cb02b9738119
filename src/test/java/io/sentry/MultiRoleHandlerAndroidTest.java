/*
 * Exercises the Android-dependent roles of MultiRoleHandler under Robolectric, each test choosing
 * a role through a different constructor. Channel roles share one DartExecutor per test instance.
 * call() sends a JSON-codec method call and reads the reply right after send returns, so it
 * depends on replies being delivered synchronously. The JSON codec wraps each Dart-side message in
 * a one-element array. The other tests give the handler hand-built stubs (lifecycle owners, bound
 * callbacks, camera configs, processors) and check what it returns or what it changes in them.
 */
package io.sentry;

import static org.junit.Assert.*;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.util.Range;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import androidx.camera.core.internal.compat.quirk.PreviewGreenTintQuirk;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import cameraimpl.*;
import core.UseCase;
import embedding.*;
import emoji.EmojiRasterizer;
import emoji.EmojiSpan;
import holders.Box;
import impl.*;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.*;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.RejectedExecutionException;
import messaging.ConfigurationQueue;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import platform.*;
import processing.OutputConfig;
import processing.SurfaceOutputs;
import quirks.DeviceQuirks;
import state.StateOwner;
import streams.StreamSpecResult;
import style.SystemBarsStyle;
import surface.Processor;
import viewbounds.BoundsCallback;

/** The io.sentry.MultiRoleHandler roles that need Android: Flutter channels, saved state, emoji, bounds, camera. */
@RunWith(RobolectricTestRunner.class)
public class MultiRoleHandlerAndroidTest {
    /**
     * JUnit makes a new test instance for each test, so handlers registered on this messenger in
     * one test do not carry into another.
     */
    private final DartExecutor messenger = new DartExecutor();

    /**
     * A null reply buffer means no handler took the method and is reported as "notImplemented"; an
     * error envelope makes decodeEnvelope throw FlutterException, which the tests assert on
     * directly.
     */
    private Object call(String channel, String method, Object args) {
        ByteBuffer[] out = new ByteBuffer[1];
        messenger.send(channel, JSONMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, args)), r -> out[0] = r);
        return out[0] == null ? "notImplemented" : JSONMethodCodec.INSTANCE.decodeEnvelope(out[0]);
    }

    /** The Dart side's JSON messages, each a one-element JSON array. */
    private static final MessageCodec<Object> JSON = new MessageCodec<Object>() {
        public ByteBuffer encodeMessage(Object message) {
            // JSONObject.wrap turns maps and collections into org.json values, and the surrounding
            // array makes even a bare string or number valid JSON text; the bytes use the platform
            // default charset.
            return ByteBuffer.wrap(new JSONArray().put(JSONObject.wrap(message)).toString().getBytes());
        }

        public Object decodeMessage(ByteBuffer message) {
            try {
                // array() reads the whole backing array, so this only works for heap buffers whose
                // array is exactly the message, as encodeMessage's wrap produces; opt(0) gives
                // null for an empty array.
                return new JSONArray(new String(message.array())).opt(0);
            } catch (org.json.JSONException e) {
                // decodeMessage cannot throw the checked JSONException, so it is rethrown
                // unchecked.
                throw new IllegalArgumentException(e);
            }
        }
    };

    @Test
    public void platformChannelReadsOverlaysModesAndBarsStyle() throws Exception {
        MultiRoleHandler platform = new MultiRoleHandler(messenger);
        // The overlay names are mapped in list order, so the result order follows the input order.
        assertEquals(Arrays.asList(OverlayKind.TOP_OVERLAYS, OverlayKind.BOTTOM_OVERLAYS),
                MultiRoleHandler.decodeSystemUiOverlays(platform, new JSONArray("[\"SystemUiOverlay.top\",\"SystemUiOverlay.bottom\"]")));
        assertEquals(UiMode.IMMERSIVE_STICKY, MultiRoleHandler.decodeSystemUiMode(platform, "SystemUiMode.immersiveSticky"));
        assertEquals(UiMode.EDGE_TO_EDGE, MultiRoleHandler.decodeSystemUiMode(platform, "SystemUiMode.edgeToEdge"));
        // Fields that are absent, and the explicit null divider color, all come out as null in the
        // decoded style.
        SystemBarsStyle style = MultiRoleHandler.decodeSystemChromeStyle(platform, new JSONObject(
                "{\"statusBarColor\":5,\"statusBarIconBrightness\":\"Brightness.dark\",\"systemNavigationBarDividerColor\":null}"));
        assertEquals(new SystemBarsStyle(5, IconBrightness.DARK, null, null, null, null, null), style);

        // A null result here means the handler replied with a success envelope carrying no value.
        assertNull(call("flutter/platform", "SystemChrome.setEnabledSystemUIMode", "SystemUiMode.leanBack"));
        assertNull(call("flutter/platform", "SystemChrome.setSystemUIOverlayStyle", Map.of("statusBarColor", 1)));
        // An unknown overlay name makes the handler send an error envelope, which call() surfaces
        // as FlutterException.
        assertThrows(FlutterException.class, () -> call("flutter/platform", "SystemChrome.setEnabledSystemUIOverlays", List.of("x")));
        // The platform role does not handle this method and leaves the reply empty.
        assertEquals("notImplemented", call("flutter/platform", "SystemSound.play", null));
    }

    @Test
    public void keyEventsGoToTheFrameworkAndKeyboardStateComesBack() {
        List<Object> sent = new ArrayList<>();
        // Stands in for the framework: it records each key message and answers handled=true to
        // every one.
        messenger.setMessageHandler("flutter/keyevent", (message, reply) -> {
            sent.add(JSON.decodeMessage(message));
            reply.reply(JSON.encodeMessage(Map.of("handled", true)));
        });
        // The holder's target is set only after construction; the key role is then built from this
        // holder and sends through that channel.
        ChannelHolder holder = new ChannelHolder(1, null);
        holder.target = new BasicMessageChannel<>(messenger, "flutter/keyevent", JSON);
        MultiRoleHandler keys = new MultiRoleHandler(holder);
        List<Boolean> handled = new ArrayList<>();
        keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A), handled::add);
        keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A), handled::add);
        // An ACTION_MULTIPLE event with repeat count 2 is answered false without being sent, which
        // is why only two messages reach the stub.
        keys.onKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 2), handled::add);
        // The replies arrive before onKeyEvent returns, because the messenger delivers them
        // synchronously, so the list can be checked right away.
        assertEquals(Arrays.asList(true, true, false), handled);
        assertEquals(2, sent.size());
        JSONObject down = (JSONObject) sent.get(0);
        assertEquals("keydown", down.optString("type"));
        assertEquals(KeyEvent.KEYCODE_A, down.optInt("keyCode"));
        // With no meta state, KEYCODE_A yields the lowercase character "a".
        assertEquals("a", down.optString("character"));
        assertEquals("keyup", ((JSONObject) sent.get(1)).optString("type"));

        KeyStateResponder responder = new KeyStateResponder();
        // JSON object keys are strings, so the long key 0x70004 appears in the reply as "458756",
        // while the value 0x61 stays a number, 97.
        responder.pressedKeys.put(0x70004L, 0x61L);
        MethodChannel keyboard = new MethodChannel(messenger, "flutter/keyboard");
        keyboard.setMethodCallHandler(new MultiRoleHandler(new KeyboardHost(new KeyboardManager(new KeyResponder[] {responder}))));
        assertEquals(Map.of("458756", 97), call("flutter/keyboard", "getKeyboardState", null));
        assertEquals("notImplemented", call("flutter/keyboard", "other", null));
        // With no KeyboardManager the state request is still answered, with an empty map instead
        // of an error.
        keyboard.setMethodCallHandler(new MultiRoleHandler(new KeyboardHost(null)));
        assertEquals(Map.of(), call("flutter/keyboard", "getKeyboardState", null));
    }

    @Test
    public void basicMessagesAndSettingsQueue() {
        BasicMessageChannel<Object> echo = new BasicMessageChannel<>(messenger, "echo", JSON);
        echo.setMessageHandler((message, reply) -> {
            // An exception thrown inside the handler does not reach the sender; the sender's
            // callback gets a null reply instead, as the assertion below shows.
            if ("boom".equals(message)) throw new IllegalStateException("boom");
            reply.reply("got " + message);
        });
        List<Object> replies = new ArrayList<>();
        echo.send("hi", replies::add);
        echo.send("boom", replies::add);
        assertEquals(Arrays.asList("got hi", null), replies);

        // The two configurations are queued in order, and each handler below removes only the one
        // it was built with.
        SentConfiguration first = new SentConfiguration(1);
        SentConfiguration second = new SentConfiguration(2);
        ConcurrentLinkedQueue<Object> sentQueue = new ConcurrentLinkedQueue<>(List.of(first, second));
        ConfigurationQueue queue = new ConfigurationQueue(sentQueue);
        // onConfigRemoved drops `first` and leaves `second` in the queue.
        new MultiRoleHandler(3, first, queue).onConfigRemoved(null);
        assertEquals(List.of(second), new ArrayList<>(sentQueue));
        // reply removes the configuration it was built with, emptying the queue.
        new MultiRoleHandler(3, second, queue).reply(null);
        assertTrue(sentQueue.isEmpty());
    }

    /**
     * Builds a lifecycle owner stub that reports a fixed state and ignores observers, so the
     * saved-state checks see exactly the state they need.
     */
    private static StateOwner owner(Lifecycle.State state) {
        Lifecycle lifecycle = new Lifecycle() {
            @Override public void addObserver(LifecycleObserver observer) { }
            @Override public void removeObserver(LifecycleObserver observer) { }
            @Override public Lifecycle.State getCurrentState() { return state; }
        };
        return () -> lifecycle;
    }

    @Test
    public void savedStateRoundTripAndRefusals() {
        // The nested bundle that performSave writes and performRestore reads is stored under this
        // key.
        String key = "androidx.lifecycle.BundlableSavedStateRegistry.key";
        SavedStateController saving = new SavedStateController(owner(Lifecycle.State.INITIALIZED));
        Bundle empty = new Bundle();
        // With no providers registered, nothing is written, not even an empty bundle under the
        // key.
        new MultiRoleHandler(saving).performSave(empty);
        assertTrue(empty.isEmpty());
        Bundle state = new Bundle();
        state.putInt("a", 1);
        // Each provider's bundle is saved under its own name inside the keyed bundle, giving the
        // path key → "p" → "a".
        saving.providers.put("p", () -> state);
        Bundle out = new Bundle();
        new MultiRoleHandler(saving).performSave(out);
        assertEquals(1, out.getBundle(key).getBundle("p").getInt("a"));

        SavedStateController restoring = new SavedStateController(owner(Lifecycle.State.INITIALIZED));
        MultiRoleHandler registry = new MultiRoleHandler(restoring);
        // Restoring reads the keyed bundle back, marks the controller attached and restored, and
        // keeps the provider bundles for later lookup.
        registry.performRestore(out);
        assertTrue(restoring.attached && restoring.isRestored);
        assertEquals(1, restoring.restoredState.getBundle("p").getInt("a"));
        // Restoring twice is refused with an IllegalStateException.
        assertEquals("SavedStateRegistry was already restored.",
                assertThrows(IllegalStateException.class, () -> registry.performRestore(out)).getMessage());

        SavedStateController started = new SavedStateController(owner(Lifecycle.State.STARTED));
        started.attached = true;
        // Restore is allowed only before the owner reaches STARTED; once it has, the call throws
        // and the controller stays unrestored.
        assertEquals("performRestore cannot be called when owner is STARTED",
                assertThrows(IllegalStateException.class, () -> new MultiRoleHandler(started).performRestore(null)).getMessage());
        assertFalse(started.isRestored);
    }

    @Test
    public void emojiSpansAndEditText() {
        // The text has one emoji at index 2, and the span range 2..3 covers just that character.
        MultiRoleHandler callback = new MultiRoleHandler(3, null);
        // Both calls report true, but with this rasterizer no Spannable is created yet.
        assertTrue(callback.addSpan("ab\u263Ac", 2, 3, new EmojiRasterizer(4)));
        assertNull(callback.getSpannable());
        // With this rasterizer the text is turned into a Spannable that holds the emoji span.
        assertTrue(callback.addSpan("ab\u263Ac", 2, 3, new EmojiRasterizer(0)));
        Spannable spannable = (Spannable) callback.getSpannable();
        EmojiSpan[] spans = spannable.getSpans(0, 4, EmojiSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, spannable.getSpanStart(spans[0]));
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the emoji outside the
        // span.
        assertEquals(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, spannable.getSpanFlags(spans[0]));

        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        // Building the EditText role sets up the shared editable factory and its watcher class as
        // a side effect, which the asserts below check.
        MultiRoleHandler emoji = new MultiRoleHandler(editText);
        assertNotNull(emojitext.EmojiEditableFactory.instance);
        assertEquals("android.text.DynamicLayout$ChangeWatcher", emojitext.EmojiEditableFactory.watcherClass.getName());
        assertTrue(emoji.S instanceof emojitext.EmojiTextWatcher);
    }

    @Test
    public void boundsSearch() {
        View[] children = new View[3];
        // The parent spans 0..100, so child 0 crosses its start, child 1 lies fully inside, and
        // child 2 crosses its end.
        int[][] bounds = {{-20, 10}, {10, 50}, {90, 130}};
        Map<View, int[]> edges = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            children[i] = new View(RuntimeEnvironment.getApplication());
            edges.put(children[i], bounds[i]);
        }
        MultiRoleHandler search = new MultiRoleHandler(new BoundsCallback() {
            public int getParentStart() { return 0; }
            public int getParentEnd() { return 100; }
            public View getChildAt(int index) { return children[index]; }
            public int getChildStart(View view) { return edges.get(view)[0]; }
            public int getChildEnd(View view) { return edges.get(view)[1]; }
        });
        int full = 24579;
        int partial = (1 << 8) | (4 << 4); // end after parent start, start before parent end
        // Searching forward with the full-bounds flags returns child 1, the only child fully
        // inside the parent.
        assertSame(children[1], search.findOneViewWithinBoundFlags(0, 3, full, partial));
        // The search also runs backward when the start index is above the end, here from 2 down to
        // just before -1, and still finds child 1.
        assertSame(children[1], search.findOneViewWithinBoundFlags(2, -1, full, partial));
        // All three children meet the partial flags; with no full flags set, the forward search
        // returns the last match it visits, child 2.
        assertSame(children[2], search.findOneViewWithinBoundFlags(0, 3, 0, partial));
        // The backward search returns the last match in its own direction, child 0.
        assertSame(children[0], search.findOneViewWithinBoundFlags(2, -1, 0, partial));
        // Only child 0 is in range; it is not fully inside, and with no partial flags nothing is
        // returned.
        assertNull(search.findOneViewWithinBoundFlags(0, 1, full, 0));
        // An equal start and end make an empty range, so no view is checked.
        assertNull(search.findOneViewWithinBoundFlags(1, 1, full, partial));
        assertTrue(search.isViewWithinBoundFlags(children[1]));
        assertFalse(search.isViewWithinBoundFlags(children[0]));
    }

    @Test
    public void cameraStreamSpecsAndCallbacks() {
        // Format 35 offers four sizes; the largest, 8000x6000, is bigger than the 4000x3000 rect
        // given below.
        List<Size> sizes = List.of(new Size(640, 480), new Size(1920, 1080), new Size(4000, 3000), new Size(8000, 6000));
        CameraInfoInternal info = new CameraInfoInternal("0", new Rect(0, 0, 4000, 3000), Map.of(35, sizes));
        SurfaceCombinations combos = new SurfaceCombinations(Map.of("0", new SupportedSurfaceCombination(Map.of(35, sizes), 30)));
        MultiRoleHandler calculator = new MultiRoleHandler(3, new CameraProvider(Map.of()), combos);
        // The attached use case already carries a 640x480 stream spec, while the new video use
        // case has none.
        UseCase attached = new UseCase(new UseCaseConfig(Map.of(UseCaseConfig.OPTION_INPUT_FORMAT, 35,
                UseCaseConfig.OPTION_CAPTURE_TYPE, 1)), new StreamSpec(new Size(640, 480), null, null));
        UseCase video = new UseCase(new UseCaseConfig(Map.of(UseCaseConfig.OPTION_INPUT_FORMAT, 35,
                UseCaseConfig.OPTION_CAPTURE_TYPE, 3)), null);
        CameraConfig cameraConfig = new CameraConfig(Map.of());
        StreamSpecResult result = calculator.getSuggestedStreamSpecs(0, info, new ArrayList<>(List.of(video)), new ArrayList<>(List.of(attached)),
                cameraConfig, new Range<>(30, 30), false);
        // The result map lists attached use cases before new ones, whatever their order in the
        // input lists.
        assertEquals(List.of(attached, video), new ArrayList<>(result.streamSpecs.keySet()));
        // The new video use case gets 4000x3000, not the larger listed 8000x6000 size.
        assertEquals(new Size(4000, 3000), ((StreamSpec) result.streamSpecs.get(video)).getResolution());
        assertEquals(new Size(640, 480), ((StreamSpec) result.streamSpecs.get(attached)).getResolution());
        assertEquals(30, result.frameRate);
        result = calculator.getSuggestedStreamSpecs(0, info, new ArrayList<>(), new ArrayList<>(List.of(attached)), cameraConfig, new Range<>(30, 30), false);
        // With no new use cases the frame rate is reported as Integer.MAX_VALUE rather than a
        // value from the requested range.
        assertEquals(Integer.MAX_VALUE, result.frameRate);
        // An attached use case without a stream spec is rejected.
        assertThrows(IllegalArgumentException.class, () -> calculator.getSuggestedStreamSpecs(0, info, new ArrayList<>(),
                new ArrayList<>(List.of(video)), cameraConfig, new Range<>(30, 30), false));
        // An unknown camera id with no surface combination is rejected as well.
        assertThrows(IllegalArgumentException.class, () -> calculator.getSuggestedStreamSpecs(0, new CameraInfoInternal("9", null, Map.of()),
                new ArrayList<>(List.of(video)), new ArrayList<>(), cameraConfig, new Range<>(30, 30), false));

        List<Runnable> ran = new ArrayList<>();
        // The processor's executor only records tasks, so the test controls when the queued
        // delivery runs.
        Processor processor = new Processor(ran::add);
        SurfaceOutputs outputs = new SurfaceOutputs(List.of());
        // onSuccess does not deliver the outputs directly; it queues a task, and the outputs reach
        // the processor only when that task runs.
        new MultiRoleHandler(3, null, new Box(processor)).onSuccess(outputs);
        ran.get(0).run();
        assertEquals(List.of(outputs), processor.outputs);
        assertFalse(outputs.closed.get());
        // When the executor rejects the task, the outputs are closed instead of being left open.
        new MultiRoleHandler(3, null, new Box(new Processor(r -> { throw new RejectedExecutionException(); }))).onSuccess(outputs);
        assertTrue(outputs.closed.get());
        SurfaceOutputs late = new SurfaceOutputs(List.of());
        // Once the processor is released, later outputs are closed at once rather than queued.
        processor.released.set(true);
        new MultiRoleHandler(3, null, new Box(processor)).onSuccess(late);
        assertTrue(late.closed.get());

        // A cancellation is logged at DEBUG level, while any other failure is logged with a
        // message ending in the target names.
        new MultiRoleHandler(3, new OutputConfig(2), null).onFailure(new CancellationException());
        new MultiRoleHandler(3, new OutputConfig(3), null).onFailure(new RuntimeException("x"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DualSurfaceProcessorNode");
        assertEquals(android.util.Log.DEBUG, logs.get(0).type);
        assertTrue(logs.get(1).msg.endsWith("Target: PREVIEW|VIDEO_CAPTURE"));

        PreviewGreenTintQuirk quirk = new PreviewGreenTintQuirk();
        // The quirk is in the device list only while the constructor runs, so the handler reads
        // the list at construction time.
        DeviceQuirks.INSTANCE.quirks.add(quirk);
        MultiRoleHandler quirks = new MultiRoleHandler(16);
        DeviceQuirks.INSTANCE.quirks.remove(quirk);
        assertNull(quirks.R);
        assertSame(quirk, quirks.S);
    }

    @Test
    public void animatorCountersLockAndScribe() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 1);
        // The role wraps the animator so that it becomes the one child of an AnimatorSet.
        assertEquals(List.of(animator), ((AnimatorSet) new MultiRoleHandler(animator).S).getChildAnimations());

        MultiRoleHandler counters = new MultiRoleHandler(19);
        ((SparseIntArray) counters.R).put(1, 2);
        ((SparseIntArray) counters.S).put(3, 4);
        // Only one of the two arrays is emptied; the other keeps its 3→4 entry.
        counters.invalidateSpanIndexCache();
        assertEquals(0, ((SparseIntArray) counters.R).size());
        assertEquals(4, ((SparseIntArray) counters.S).get(3));
        assertTrue(new MultiRoleHandler(24).R instanceof java.util.concurrent.locks.ReentrantLock);

        View view = new View(RuntimeEnvironment.getApplication());
        view.setAutoHandwritingEnabled(true);
        ChannelHolder scribe = new ChannelHolder(2, null);
        InputMethodManager imm = RuntimeEnvironment.getApplication().getSystemService(InputMethodManager.class);
        MultiRoleHandler plugin = new MultiRoleHandler(view, imm, scribe);
        // The scribe role registers itself as the holder's target during construction.
        assertSame(plugin, scribe.target);
        assertSame(view, plugin.S);
        // Construction also turns off auto handwriting on the view, undoing the setting made
        // above.
        assertFalse(view.isAutoHandwritingEnabled());
    }
}
