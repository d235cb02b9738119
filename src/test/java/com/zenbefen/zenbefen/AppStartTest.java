/*
 * Runs the app start under Robolectric and then acts as the Dart side over the channel. The first
 * test checks the static singletons that start-up fills in. It then replays the call list through
 * send, which posts each encoded call on the engine's DartExecutor and pumps the main looper until
 * a reply arrives. The second test checks that ShortcutActivity reports the "toggle" shortcut as
 * used and finishes itself.
 */
package com.zenbefen.zenbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ShortcutManager;
import android.os.Looper;

import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's start (README): Robolectric creates Application and MainActivity, whose engine registers
 * ApkUpdatePlugin; this class then plays the Dart side, sending each channel call of the JSON file named
 * by -Dcalls (a list of {"method": ..., "arguments": {...}}; by default a single getOwnApk) on
 * com.zenbefen.app/delta and printing each reply.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Every call is sent on this channel name, so it has to match the name the plugin listens on.
     */
    static final String CHANNEL = "com.zenbefen.app/delta";

    @Test
    public void startsAndAnswersTheDartSide() throws Exception {
        // setup() drives the activity through create, start and resume, so any engine and plugin
        // registration done in those callbacks has already happened here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These checks fail if start-up did not store the activity, the application and its
        // connectivity and notification values in their static fields.
        assertSame(activity, MainActivity.instance);
        assertSame(Application.application, Application.instance);
        assertNotNull(Application.connectivity.getValue());
        assertNotNull(Application.notificationManager.getValue());

        String file = System.getProperty("calls");
        // With no -Dcalls file, or an empty one, a single getOwnApk call without arguments is
        // sent.
        JSONArray calls = new JSONArray(file == null || file.isEmpty()
                ? "[{\"method\":\"getOwnApk\"}]"
                : new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        Object last = null;
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            Map<String, Object> args = null;
            // optJSONObject returns null when "arguments" is missing or is not an object, and the
            // MethodCall then carries null arguments.
            JSONObject json = call.optJSONObject("arguments");
            if (json != null) {
                args = new LinkedHashMap<>();
                // Keys are copied in the JSON object's iteration order, and values go in as
                // org.json values, so nested objects stay JSONObject or JSONArray.
                for (String key : (Iterable<String>) json::keys) args.put(key, json.get(key));
            }
            last = send(activity, new MethodCall(call.getString("method"), args));
            System.out.println(call.getString("method") + " -> " + last);
        }
        // The sourceDir check applies only to the default getOwnApk run, because the last reply of
        // a custom call list can be anything.
        if (file == null || file.isEmpty()) {
            assertEquals(activity.getApplicationInfo().sourceDir, last);
        }
    }

    @Test
    public void shortcutActivityReportsTheToggleShortcutAndFinishes() {
        ShortcutActivity activity = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        assertEquals(List.of("toggle"),
                shadowOf(activity.getSystemService(ShortcutManager.class)).getReportedShortcutsUsed());
        assertTrue(activity.isFinishing());
    }

    /** Sends one call as the Dart side does and waits for its reply, running the main looper meanwhile. */
    static Object send(MainActivity activity, MethodCall call) throws InterruptedException {
        // The reply is boxed in a one-element array so that "no callback yet" (null reference) can
        // be told apart from a callback with a null buffer, which means no handler answered the
        // method.
        AtomicReference<ByteBuffer[]> reply = new AtomicReference<>();
        activity.getFlutterEngine().getDartExecutor()
                .send(CHANNEL, JSONMethodCodec.INSTANCE.encodeMethodCall(call), r -> reply.set(new ByteBuffer[] {r}));
        // Waits at most 3000 rounds of 10 ms, about 30 seconds, before giving up with "(no
        // reply)".
        for (int i = 0; i < 3000 && reply.get() == null; i++) {
            // Robolectric keeps the main looper paused, so tasks queued there, such as a reply
            // posted to it, run only when the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (reply.get() == null) return "(no reply)";
        if (reply.get()[0] == null) return "(not implemented)";
        try {
            // decodeEnvelope throws FlutterException for an error envelope; that is turned into a
            // string so a failed call is printed like any other reply instead of ending the loop.
            return JSONMethodCodec.INSTANCE.decodeEnvelope(reply.get()[0]);
        } catch (FlutterException e) {
            return "error " + e.code + ": " + e.getMessage();
        }
    }
}
