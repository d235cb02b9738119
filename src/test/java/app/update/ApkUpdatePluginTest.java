/*
 * Acts as the Dart side of the update channel "com.zenbefen.app/delta", sending JSON-encoded
 * method calls through the engine's messenger and idling the main looper until each reply arrives.
 * Setup launches MainActivity, writes a fake APK under the cache directory and denies install
 * permission, so installs stop at the unknown-sources settings screen unless a test grants it. The
 * tests cover applying bsdiff patches, a root install when hotspot sharing is on, that settings
 * gate, and how each PackageInstaller status, delivered by broadcast to ApkInstallStatusReceiver,
 * becomes a reply.
 */
package app.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.provider.Settings;

import com.zenbefen.zenbefen.ApkInstallStatusReceiver;
import com.zenbefen.zenbefen.Application;
import com.zenbefen.zenbefen.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Plays the Dart side: every call goes through the engine's messenger to ApkUpdatePlugin. */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdatePluginTest {
    private Application app;
    private MainActivity activity;
    private FlutterEngine engine;
    private File apk;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = Application.application;
        engine = activity.getFlutterEngine();
        // The cache-relative path "full/roxi-update.apk" is the path the FileProvider URI checked
        // in the last test ends with.
        apk = new File(app.getCacheDir(), "full/roxi-update.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "apk bytes".getBytes());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
    }

    /**
     * Each pass runs the main looper's pending work, then parks for 5 ms so background threads can
     * progress; after 20 s the test fails.
     */
    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
    }

    /**
     * box[0] gets the decoded result, or the FlutterException an error envelope raises. box[1] is
     * set only once a reply arrives, so a null result is not mistaken for no reply.
     */
    private Object[] send(String method, Map<String, Object> args) {
        Object[] box = new Object[2];
        engine.getDartExecutor().send("com.zenbefen.app/delta",
                JSONMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, args)), reply -> {
                    try {
                        box[0] = JSONMethodCodec.INSTANCE.decodeEnvelope(reply);
                    } catch (FlutterException e) {
                        box[0] = e;
                    }
                    box[1] = true;
                });
        return box;
    }

    private static Object await(Object[] box) {
        idleUntil(() -> box[1] != null);
        return box[0];
    }

    private Object install() {
        return await(send("install", Map.of("apkPath", apk.getPath())));
    }

    /**
     * Replies are compared by map equality, so all four keys must match exactly.
     */
    private static Map<String, Object> reply(boolean ok, boolean userAborted, String channel, String errorKind) {
        return Map.of("ok", ok, "userAborted", userAborted, "channel", channel, "errorKind", errorKind);
    }

    /**
     * Waits until the plugin starts an activity for a result, then takes that request off the
     * queue.
     */
    private ShadowActivity.IntentForResult awaitGate() {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Takes the first pending session id and assumes only one install is in flight.
     */
    private int awaitSession() {
        idleUntil(() -> !ApkInstallStatusReceiver.Companion.getPendingSessions().isEmpty());
        return ApkInstallStatusReceiver.Companion.getPendingSessions().keySet().iterator().next();
    }

    /**
     * The status message is "msg " plus the status code, so STATUS_FAILURE_ABORTED (3) shows up as
     * "msg 3" in the cancelled reply.
     */
    private void deliverStatus(int sessionId, int status, Intent confirm) {
        app.sendBroadcast(new Intent("com.zenbefen.zenbefen.action.APK_INSTALL_STATUS").setPackage(app.getPackageName())
                .putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId).putExtra(PackageInstaller.EXTRA_STATUS, status)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "msg " + status).putExtra(Intent.EXTRA_INTENT, confirm));
    }

    @Test
    public void bspatchAppliesBzip2AndBrotliPatchesAndRejectsBadOnes() throws Exception {
        byte[] old = "old apk: 0123456789".getBytes(), neu = "new apk: 0123456789 and more".getBytes();
        File base = new File(app.getCacheDir(), "base.apk"), patch = new File(app.getCacheDir(), "p.patch");
        File out = new File(app.getCacheDir(), "delta/out.apk");
        Files.write(base.toPath(), old);
        Map<String, Object> args = new HashMap<>(Map.of("oldPath", base.getPath(), "patchPath", patch.getPath(),
                "newPath", out.getPath(), "expectedHash", Patches.sha256(neu)));
        // Patches built with bzip2 and with brotli must both reproduce the new bytes exactly.
        for (boolean brotli : new boolean[] {false, true}) {
            Files.write(patch.toPath(), Patches.make(old, neu, brotli));
            args.put("isBrotli", brotli);
            assertEquals(true, await(send("bspatch", args)));
            assertArrayEquals(neu, Files.readAllBytes(out.toPath()));
        }
        args.put("expectedHash", Patches.sha256(old));
        // A hash mismatch gives delta_error and deletes the partial output.
        assertEquals("delta_error", ((FlutterException) await(send("bspatch", args))).code);
        assertFalse(out.exists());
        args.put("expectedHash", Patches.sha256(neu));
        byte[] good = Patches.make(old, neu, false);
        // A patch cut short by five bytes and one made of only its eight-byte header must both
        // fail as delta_error.
        Files.write(patch.toPath(), java.util.Arrays.copyOf(good, good.length - 5));
        assertEquals("delta_error", ((FlutterException) await(send("bspatch", args))).code);
        Files.write(patch.toPath(), "BSDIFF39".getBytes());
        assertEquals("delta_error", ((FlutterException) await(send("bspatch", args))).code);
    }

    @Test
    public void installRunsThroughSuWhenHotspotSharingIsOn() throws Exception {
        // With hotspot sharing on, install runs through the su stub, which logs its tools to
        // TMPDIR/stub-bin.log; deleting the log first keeps earlier runs out of the check.
        FlutterPrefs.prefs().edit().putBoolean("flutter.vpn_share_hotspot_enabled", true).commit();
        File log = new File(System.getenv().getOrDefault("TMPDIR", "/tmp"), "stub-bin.log");
        log.delete();
        // A root install succeeds silently and sets the relaunch flag.
        assertEquals(reply(true, false, "root_silent", ""), install());
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("cmd package install-commit"));
        assertTrue(app.getSharedPreferences("roxi_update_relaunch", 0).getBoolean("relaunch_ui", false));
        // A failed root script (exit 21: no source apk) goes on to the unknown-sources gate.
        apk.delete();
        // Sent without waiting, because the settings screen has to be answered before a reply can
        // come.
        Object[] box = send("install", Map.of("apkPath", apk.getPath()));
        shadowOf(activity).receiveResult(awaitGate().intent, Activity.RESULT_CANCELED, null);
        assertEquals(reply(false, true, "permission_denied", "unknown_sources_not_granted"), await(box));
    }

    @Test
    public void unknownSourcesGate() {
        ShadowActivity shadow = shadowOf(activity);
        Object[] box = send("install", Map.of("apkPath", apk.getPath()));
        ShadowActivity.IntentForResult asked = awaitGate();
        // The settings screen is started with request code 4501 and the manage-unknown-sources
        // action.
        assertEquals(4501, asked.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, asked.intent.getAction());
        shadow.receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals(reply(false, true, "permission_denied", "unknown_sources_not_granted"), await(box));
        // A denied install leaves the relaunch preferences empty.
        assertTrue(app.getSharedPreferences("roxi_update_relaunch", 0).getAll().isEmpty());

        box = send("install", Map.of("apkPath", apk.getPath()));
        asked = awaitGate();
        // Permission is granted before the result is delivered, so the plugin sees it when it
        // checks again.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, null);
        deliverStatus(awaitSession(), PackageInstaller.STATUS_SUCCESS, null);
        assertEquals(reply(true, false, "session_silent", ""), await(box));

        // Without an activity the gate cannot be shown: straight on to the installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        // With no activity attached the settings screen is skipped and the install goes straight
        // to a session.
        engine.detachFromActivity();
        box = send("install", Map.of("apkPath", apk.getPath()));
        deliverStatus(awaitSession(), PackageInstaller.STATUS_SUCCESS, null);
        assertEquals(reply(true, false, "session_silent", ""), await(box));
        assertNull(shadow.peekNextStartedActivityForResult());
    }

    @Test
    public void sessionStatusesGiveTheirReplies() {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        Object[] box = send("install", Map.of("apkPath", apk.getPath()));
        // Pending user action starts the confirm intent the broadcast carried and replies
        // session_prompt.
        deliverStatus(awaitSession(), PackageInstaller.STATUS_PENDING_USER_ACTION, confirm);
        assertEquals(reply(true, false, "session_prompt", ""), await(box));
        assertEquals(confirm.getAction(), shadowOf(app).getNextStartedActivity().getAction());

        box = send("install", Map.of("apkPath", apk.getPath()));
        deliverStatus(awaitSession(), PackageInstaller.STATUS_FAILURE_ABORTED, null);
        assertEquals(reply(false, true, "cancelled", "msg 3"), await(box));

        box = send("install", Map.of("apkPath", apk.getPath()));
        // A plain failure falls back to ACTION_VIEW on the APK's content URI, and the reply still
        // has ok set to true.
        deliverStatus(awaitSession(), PackageInstaller.STATUS_FAILURE, null);
        assertEquals(reply(true, false, "action_view", ""), await(box));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.zenbefen.zenbefen.fileprovider/full/roxi-update.apk", view.getData().toString());
        assertEquals("application/vnd.android.package-archive", view.getType());
    }
}
