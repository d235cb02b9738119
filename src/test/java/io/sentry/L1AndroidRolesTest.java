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
import androidx.lifecycle.o_2;
import androidx.lifecycle.w_2;
import cameraimpl.*;
import com.squareup.wire.m_2;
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

/** The io.sentry.l1_2 roles that need Android: Flutter channels, saved state, emoji, bounds, camera. */
@RunWith(RobolectricTestRunner.class)
public class L1AndroidRolesTest {
    private final DartExecutor messenger = new DartExecutor();

    private Object call(String channel, String method, Object args) {
        ByteBuffer[] out = new ByteBuffer[1];
        messenger.send(channel, JSONMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, args)), r -> out[0] = r);
        return out[0] == null ? "notImplemented" : JSONMethodCodec.INSTANCE.decodeEnvelope(out[0]);
    }

    /** The Dart side's JSON messages, each a one-element JSON array. */
    private static final MessageCodec<Object> JSON = new MessageCodec<Object>() {
        public ByteBuffer encodeMessage(Object message) {
            return ByteBuffer.wrap(new JSONArray().put(JSONObject.wrap(message)).toString().getBytes());
        }

        public Object decodeMessage(ByteBuffer message) {
            try {
                return new JSONArray(new String(message.array())).opt(0);
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    };

    @Test
    public void platformChannelReadsOverlaysModesAndBarsStyle() throws Exception {
        l1_2 platform = new l1_2(messenger);
        assertEquals(Arrays.asList(OverlayKind.TOP_OVERLAYS, OverlayKind.BOTTOM_OVERLAYS),
                l1_2.d(platform, new JSONArray("[\"SystemUiOverlay.top\",\"SystemUiOverlay.bottom\"]")));
        assertEquals(UiMode.IMMERSIVE_STICKY, l1_2.f(platform, "SystemUiMode.immersiveSticky"));
        assertEquals(UiMode.EDGE_TO_EDGE, l1_2.f(platform, "SystemUiMode.edgeToEdge"));
        SystemBarsStyle style = l1_2.g(platform, new JSONObject(
                "{\"statusBarColor\":5,\"statusBarIconBrightness\":\"Brightness.dark\",\"systemNavigationBarDividerColor\":null}"));
        assertEquals(new SystemBarsStyle(5, IconBrightness.DARK, null, null, null, null, null), style);

        assertNull(call("flutter/platform", "SystemChrome.setEnabledSystemUIMode", "SystemUiMode.leanBack"));
        assertNull(call("flutter/platform", "SystemChrome.setSystemUIOverlayStyle", Map.of("statusBarColor", 1)));
        assertThrows(FlutterException.class, () -> call("flutter/platform", "SystemChrome.setEnabledSystemUIOverlays", List.of("x")));
        assertEquals("notImplemented", call("flutter/platform", "SystemSound.play", null));
    }

    @Test
    public void keyEventsGoToTheFrameworkAndKeyboardStateComesBack() {
        List<Object> sent = new ArrayList<>();
        messenger.setMessageHandler("flutter/keyevent", (message, reply) -> {
            sent.add(JSON.decodeMessage(message));
            reply.reply(JSON.encodeMessage(Map.of("handled", true)));
        });
        ChannelHolder holder = new ChannelHolder(1, null);
        holder.target = new BasicMessageChannel<>(messenger, "flutter/keyevent", JSON);
        l1_2 keys = new l1_2(holder);
        List<Boolean> handled = new ArrayList<>();
        keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A), handled::add);
        keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A), handled::add);
        keys.onKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 2), handled::add);
        assertEquals(Arrays.asList(true, true, false), handled);
        assertEquals(2, sent.size());
        JSONObject down = (JSONObject) sent.get(0);
        assertEquals("keydown", down.optString("type"));
        assertEquals(KeyEvent.KEYCODE_A, down.optInt("keyCode"));
        assertEquals("a", down.optString("character"));
        assertEquals("keyup", ((JSONObject) sent.get(1)).optString("type"));

        KeyStateResponder responder = new KeyStateResponder();
        responder.pressedKeys.put(0x70004L, 0x61L);
        MethodChannel keyboard = new MethodChannel(messenger, "flutter/keyboard");
        keyboard.setMethodCallHandler(new l1_2(new KeyboardHost(new m_2(new KeyResponder[] {responder}, null))));
        assertEquals(Map.of("458756", 97), call("flutter/keyboard", "getKeyboardState", null));
        assertEquals("notImplemented", call("flutter/keyboard", "other", null));
        keyboard.setMethodCallHandler(new l1_2(new KeyboardHost(null)));
        assertEquals(Map.of(), call("flutter/keyboard", "getKeyboardState", null));
    }

    @Test
    public void basicMessagesAndSettingsQueue() {
        BasicMessageChannel<Object> echo = new BasicMessageChannel<>(messenger, "echo", JSON);
        echo.setMessageHandler((message, reply) -> {
            if ("boom".equals(message)) throw new IllegalStateException("boom");
            reply.reply("got " + message);
        });
        List<Object> replies = new ArrayList<>();
        echo.send("hi", replies::add);
        echo.send("boom", replies::add);
        assertEquals(Arrays.asList("got hi", null), replies);

        SentConfiguration first = new SentConfiguration(1);
        SentConfiguration second = new SentConfiguration(2);
        ConcurrentLinkedQueue<Object> sentQueue = new ConcurrentLinkedQueue<>(List.of(first, second));
        m_2 queue = new m_2(sentQueue, null);
        new l1_2(3, first, queue).onConfigRemoved(null);
        assertEquals(List.of(second), new ArrayList<>(sentQueue));
        new l1_2(3, second, queue).reply(null);
        assertTrue(sentQueue.isEmpty());
    }

    private static StateOwner owner(o_2 state) {
        w_2.Registry lifecycle = new w_2.Registry(state);
        return () -> lifecycle;
    }

    @Test
    public void savedStateRoundTripAndRefusals() {
        String key = "androidx.lifecycle.BundlableSavedStateRegistry.key";
        SavedStateController saving = new SavedStateController(owner(o_2.INITIALIZED));
        Bundle empty = new Bundle();
        new l1_2(saving).x(empty);
        assertTrue(empty.isEmpty());
        Bundle state = new Bundle();
        state.putInt("a", 1);
        saving.providers.put("p", () -> state);
        Bundle out = new Bundle();
        new l1_2(saving).x(out);
        assertEquals(1, out.getBundle(key).getBundle("p").getInt("a"));

        SavedStateController restoring = new SavedStateController(owner(o_2.INITIALIZED));
        l1_2 registry = new l1_2(restoring);
        registry.v(out);
        assertTrue(restoring.attached && restoring.isRestored);
        assertEquals(1, restoring.restoredState.getBundle("p").getInt("a"));
        assertEquals("SavedStateRegistry was already restored.",
                assertThrows(IllegalStateException.class, () -> registry.v(out)).getMessage());

        SavedStateController started = new SavedStateController(owner(o_2.STARTED));
        started.attached = true;
        assertEquals("performRestore cannot be called when owner is STARTED",
                assertThrows(IllegalStateException.class, () -> new l1_2(started).v(null)).getMessage());
        assertFalse(started.isRestored);
    }

    @Test
    public void emojiSpansAndEditText() {
        l1_2 callback = new l1_2(3, null);
        assertTrue(callback.addSpan("ab\u263Ac", 2, 3, new EmojiRasterizer(4)));
        assertNull(callback.getSpannable());
        assertTrue(callback.addSpan("ab\u263Ac", 2, 3, new EmojiRasterizer(0)));
        Spannable spannable = (Spannable) callback.getSpannable();
        EmojiSpan[] spans = spannable.getSpans(0, 4, EmojiSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, spannable.getSpanStart(spans[0]));
        assertEquals(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, spannable.getSpanFlags(spans[0]));

        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        l1_2 emoji = new l1_2(editText);
        assertNotNull(emojitext.EmojiEditableFactory.instance);
        assertEquals("android.text.DynamicLayout$ChangeWatcher", emojitext.EmojiEditableFactory.watcherClass.getName());
        assertTrue(emoji.S instanceof emojitext.EmojiTextWatcher);
    }

    @Test
    public void boundsSearch() {
        View[] children = new View[3];
        int[][] bounds = {{-20, 10}, {10, 50}, {90, 130}};
        Map<View, int[]> edges = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            children[i] = new View(RuntimeEnvironment.getApplication());
            edges.put(children[i], bounds[i]);
        }
        l1_2 search = new l1_2(new BoundsCallback() {
            public int getParentStart() { return 0; }
            public int getParentEnd() { return 100; }
            public View getChildAt(int index) { return children[index]; }
            public int getChildStart(View view) { return edges.get(view)[0]; }
            public int getChildEnd(View view) { return edges.get(view)[1]; }
        });
        int full = 24579;
        int partial = (1 << 8) | (4 << 4); // end after parent start, start before parent end
        assertSame(children[1], search.p(0, 3, full, partial));
        assertSame(children[1], search.p(2, -1, full, partial));
        assertSame(children[2], search.p(0, 3, 0, partial));
        assertSame(children[0], search.p(2, -1, 0, partial));
        assertNull(search.p(0, 1, full, 0));
        assertNull(search.p(1, 1, full, partial));
        assertTrue(search.u(children[1]));
        assertFalse(search.u(children[0]));
    }

    @Test
    public void cameraStreamSpecsAndCallbacks() {
        List<Size> sizes = List.of(new Size(640, 480), new Size(1920, 1080), new Size(4000, 3000), new Size(8000, 6000));
        CameraInfoInternal info = new CameraInfoInternal("0", new Rect(0, 0, 4000, 3000), Map.of(35, sizes));
        SurfaceCombinations combos = new SurfaceCombinations(Map.of("0", new SupportedSurfaceCombination(Map.of(35, sizes), 30)));
        l1_2 calculator = new l1_2(3, new CameraProvider(Map.of()), combos);
        UseCase attached = new UseCase(new UseCaseConfig(Map.of(UseCaseConfig.OPTION_INPUT_FORMAT, 35,
                UseCaseConfig.OPTION_CAPTURE_TYPE, 1)), new StreamSpec(new Size(640, 480), null, null));
        UseCase video = new UseCase(new UseCaseConfig(Map.of(UseCaseConfig.OPTION_INPUT_FORMAT, 35,
                UseCaseConfig.OPTION_CAPTURE_TYPE, 3)), null);
        CameraConfig cameraConfig = new CameraConfig(Map.of());
        StreamSpecResult result = calculator.o(0, info, new ArrayList<>(List.of(video)), new ArrayList<>(List.of(attached)),
                cameraConfig, new Range<>(30, 30), false);
        assertEquals(List.of(attached, video), new ArrayList<>(result.streamSpecs.keySet()));
        assertEquals(new Size(4000, 3000), ((StreamSpec) result.streamSpecs.get(video)).getResolution());
        assertEquals(new Size(640, 480), ((StreamSpec) result.streamSpecs.get(attached)).getResolution());
        assertEquals(30, result.frameRate);
        result = calculator.o(0, info, new ArrayList<>(), new ArrayList<>(List.of(attached)), cameraConfig, new Range<>(30, 30), false);
        assertEquals(Integer.MAX_VALUE, result.frameRate);
        assertThrows(IllegalArgumentException.class, () -> calculator.o(0, info, new ArrayList<>(),
                new ArrayList<>(List.of(video)), cameraConfig, new Range<>(30, 30), false));
        assertThrows(IllegalArgumentException.class, () -> calculator.o(0, new CameraInfoInternal("9", null, Map.of()),
                new ArrayList<>(List.of(video)), new ArrayList<>(), cameraConfig, new Range<>(30, 30), false));

        List<Runnable> ran = new ArrayList<>();
        Processor processor = new Processor(ran::add);
        SurfaceOutputs outputs = new SurfaceOutputs(List.of());
        new l1_2(3, null, new Box(processor)).invoke(outputs);
        ran.get(0).run();
        assertEquals(List.of(outputs), processor.outputs);
        assertFalse(outputs.closed.get());
        new l1_2(3, null, new Box(new Processor(r -> { throw new RejectedExecutionException(); }))).invoke(outputs);
        assertTrue(outputs.closed.get());
        SurfaceOutputs late = new SurfaceOutputs(List.of());
        processor.released.set(true);
        new l1_2(3, null, new Box(processor)).invoke(late);
        assertTrue(late.closed.get());

        new l1_2(3, new OutputConfig(2), null).onFailure(new CancellationException());
        new l1_2(3, new OutputConfig(3), null).onFailure(new RuntimeException("x"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DualSurfaceProcessorNode");
        assertEquals(android.util.Log.DEBUG, logs.get(0).type);
        assertTrue(logs.get(1).msg.endsWith("Target: PREVIEW|VIDEO_CAPTURE"));

        PreviewGreenTintQuirk quirk = new PreviewGreenTintQuirk();
        DeviceQuirks.INSTANCE.quirks.add(quirk);
        l1_2 quirks = new l1_2(16);
        DeviceQuirks.INSTANCE.quirks.remove(quirk);
        assertNull(quirks.R);
        assertSame(quirk, quirks.S);
    }

    @Test
    public void animatorCountersLockAndScribe() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 1);
        assertEquals(List.of(animator), ((AnimatorSet) new l1_2(animator).S).getChildAnimations());

        l1_2 counters = new l1_2(19);
        ((SparseIntArray) counters.R).put(1, 2);
        ((SparseIntArray) counters.S).put(3, 4);
        counters.t();
        assertEquals(0, ((SparseIntArray) counters.R).size());
        assertEquals(4, ((SparseIntArray) counters.S).get(3));
        assertTrue(new l1_2(24).R instanceof java.util.concurrent.locks.ReentrantLock);

        View view = new View(RuntimeEnvironment.getApplication());
        view.setAutoHandwritingEnabled(true);
        ChannelHolder scribe = new ChannelHolder(2, null);
        InputMethodManager imm = RuntimeEnvironment.getApplication().getSystemService(InputMethodManager.class);
        l1_2 plugin = new l1_2(view, imm, scribe);
        assertSame(plugin, scribe.target);
        assertSame(view, plugin.S);
        assertFalse(view.isAutoHandwritingEnabled());
    }
}
