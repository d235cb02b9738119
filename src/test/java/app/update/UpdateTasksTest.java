/*
 * Runs the update code inside Robolectric. Method-channel work replies through Reply, which
 * records a success value or an error code and message and sets done, so a test can idle until the
 * background coroutine or task has answered. DeltaPatchTask and StatusObserver are built with a
 * leading integer that picks their mode, and each case is checked through its return value or
 * through what it hands on. Other tests cover startup cleanup with the one-time relaunch marker,
 * CleanupTask modes, session installs, SessionComparator and the equality of the install outcome
 * values.
 */
package app.update;

import static app.update.ApkUpdatePluginTest.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.hardware.camera2.CameraCharacteristics;

import app.model.AlertLevel;
import app.model.ServiceState;
import app.network.RootState;

import cameracompat.CharacteristicsCompat;
import cameraimpl.CameraStreamConfig;
import camerainfo.CameraCharacteristicsHolder;

import com.squareup.wire.RuntimeEnumAdapter;
import com.squareup.wire.WireEnum;
import com.zenbefen.zenbefen.ApkInstallStatusReceiver;
import com.zenbefen.zenbefen.Application;
import com.zenbefen.zenbefen.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import startup.ProcessStart;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class UpdateTasksTest {
    private final Application app = Application.application;

    /** A method channel result as the Dart side would see it. */
    static final class Reply implements MethodChannel.Result {
        Object value;
        String code;
        String message;
        /**
         * Set by both success and error, so waiters stop on either outcome; notImplemented leaves
         * it false.
         */
        boolean done;

        public void success(Object result) {
            value = result;
            done = true;
        }

        public void error(String errorCode, String errorMessage, Object details) {
            code = errorCode;
            message = errorMessage;
            done = true;
        }

        public void notImplemented() {
        }
    }

    /**
     * Creates parent folders so nested names such as "full/roxi-update.apk" work, and replaces any
     * existing file, which is how the patch is swapped for junk later on.
     */
    private File file(String name, byte[] data) throws Exception {
        File f = new File(app.getCacheDir(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    private Reply runInstallCoroutine(ApkUpdatePlugin plugin, String path) {
        Reply reply = new Reply();
        InstallApkCoroutine co = new InstallApkCoroutine(new MethodCall("install", Map.of("path", path)), plugin, reply);
        // The coroutine runs on the IO dispatcher, away from the test thread, so the reply arrives
        // asynchronously and must be waited for.
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, c) -> co.run(c));
        idleUntil(() -> reply.done);
        return reply;
    }

    @Test
    public void installApkCoroutineRepliesErrorOrInstallMap() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApkUpdatePlugin plugin = activity.getFlutterEngine().getPlugins().get(ApkUpdatePlugin.class);
        String missing = new File(app.getCacheDir(), "none.apk").getPath();
        Reply r = runInstallCoroutine(plugin, missing);
        // An absent file and a zero-length file both end as delta_error, with the exception's
        // simple class name put before its message.
        assertEquals("delta_error", r.code);
        assertEquals("IllegalStateException: apk missing or empty: " + missing, r.message);
        assertEquals("delta_error", runInstallCoroutine(plugin, file("empty.apk", new byte[0]).getPath()).code);

        // With root mode enabled in the Flutter preferences, the install reports the root_silent
        // channel instead of an error.
        FlutterPrefs.prefs().edit().putBoolean("flutter.vpn_root_enabled", true).commit();
        r = runInstallCoroutine(plugin, file("full/roxi-update.apk", "apk".getBytes()).getPath());
        assertEquals(Map.of("ok", true, "userAborted", false, "channel", "root_silent", "errorKind", ""), r.value);
    }

    enum Color implements WireEnum {
        RED;

        /**
         * Every constant reports the value 1; RED is the only one.
         */
        public int getValue() {
            return 1;
        }
    }

    @Test
    public void deltaPatchTaskCases() throws Exception {
        byte[] old = "base bytes".getBytes(), neu = "rebuilt base bytes".getBytes();
        File base = file("base.apk", old);
        File out = new File(app.getCacheDir(), "delta/new/out.apk");
        MethodCall call = new MethodCall("patch", Map.of("base", base.getPath(),
                "patch", file("d.patch", Patches.make(old, neu, false)).getPath(), "out", out.getPath()));
        // Mode 0 applies the patch on the calling thread and returns the absolute output path
        // together with the SHA-256 of the rebuilt bytes.
        assertEquals(Map.of("out", out.getAbsolutePath(), "sha256", Patches.sha256(neu)), new DeltaPatchTask(0, call, null).invoke());
        assertArrayEquals(neu, Files.readAllBytes(out.toPath()));
        // The base file is left untouched, and the output folder holds nothing but out.apk, so no
        // temporary files are left there.
        assertArrayEquals(old, Files.readAllBytes(base.toPath()));
        assertEquals(List.of("out.apk"), Arrays.asList(out.getParentFile().list()));

        Reply reply = new Reply();
        // Mode 1 wraps a mode 0 task and delivers its map through the reply instead of returning
        // it.
        new DeltaPatchTask(1, new DeltaPatchTask(0, call, null), reply).invoke();
        idleUntil(() -> reply.done);
        assertEquals(Patches.sha256(neu), ((Map<?, ?>) reply.value).get("sha256"));
        Reply failed = new Reply();
        file("d.patch", "junk".getBytes());
        // The patch file now holds junk, so the wrapped task fails and the error message starts
        // with the exception's simple class name.
        new DeltaPatchTask(1, new DeltaPatchTask(0, call, null), failed).invoke();
        idleUntil(() -> failed.done);
        assertEquals("delta_error", failed.code);
        assertTrue(failed.message, failed.message.startsWith("PatchException: "));

        // Mode 2 builds a RuntimeEnumAdapter for the given WireEnum class.
        assertTrue(new DeltaPatchTask(2, RuntimeEnumAdapter.class, Color.class).invoke() instanceof RuntimeEnumAdapter);

        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        CameraCharacteristicsHolder camera = new CameraCharacteristicsHolder(new CharacteristicsCompat(cc));
        List<CameraStreamConfig> uses = List.of(new CameraStreamConfig(0), new CameraStreamConfig(3));
        // Mode 3 reports false while the camera lists no stream use cases.
        assertEquals(false, new DeltaPatchTask(3, camera, uses).invoke());
        shadowOf(cc).set(CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES, new long[] {0, 1, 3});
        // With use cases 0, 1 and 3 listed, every requested use case (0 and 3) is present, so the
        // result is true.
        assertEquals(true, new DeltaPatchTask(3, camera, uses).invoke());
        // A single use case that is not listed (5) is enough for false.
        assertEquals(false, new DeltaPatchTask(3, camera, List.of(new CameraStreamConfig(5))).invoke());
    }

    @Test
    public void startCleansStaleUpdateAndRelaunchesOnce() throws Exception {
        File[] stale = {file("delta/roxi-update.apk", new byte[1]), file("delta/update.patch", new byte[1]),
                file("full/roxi-update.apk", new byte[1])};
        File other = file("delta/keep.bin", new byte[1]);
        long now = System.currentTimeMillis();
        // The installed version code is 2, so a marker from version 1 means an update has just
        // been installed.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(2);
        // Three cases: marked 9 minutes ago from version 1, marked 11 minutes ago from version 1,
        // and marked now from version 2. Only the first starts the UI, so a marker that is too old
        // or that names the current version starts nothing.
        long[][] markers = {{now - 9 * 60_000, 1}, {now - 11 * 60_000, 1}, {now, 2}};
        for (long[] m : markers) {
            app.getSharedPreferences("roxi_update_relaunch", 0).edit().putLong("marked_at_ms", m[0])
                    .putLong("from_version_code", m[1]).putBoolean("relaunch_ui", true).commit();
            app.onCreate();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(m == markers[0], started != null);
            if (started != null) {
                assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
                assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
                // A second start finds the marker already consumed and launches nothing, so the
                // relaunch happens at most once.
                app.onCreate();
                assertNull(shadowOf(app).getNextStartedActivity());
            }
            // The marker preferences are cleared in every case, whether or not a relaunch
            // happened.
            assertTrue(app.getSharedPreferences("roxi_update_relaunch", 0).getAll().isEmpty());
        }
        for (File f : stale) {
            assertFalse(f.exists());
        }
        // Only the known update file names in delta and full are removed; other files in those
        // folders stay.
        assertTrue(other.exists());
    }

    @Test
    public void cleanupTaskModes() throws Exception {
        File dir = new File(app.getCacheDir(), "c");
        File old = file("c/old/a", new byte[1]), fresh = file("c/fresh", new byte[1]);
        // The folder's modified time is set 6 minutes before the recorded process start, so mode 1
        // treats it as stale.
        old.getParentFile().setLastModified(ProcessStart.wallClockMillis - 6 * 60_000);
        // Mode 1 removes the stale folder and keeps the recent file.
        new CleanupTask(dir, 1).run();
        assertFalse(old.getParentFile().exists());
        assertTrue(fresh.exists());
        // Mode 2 removes the whole folder, including recent files.
        new CleanupTask(dir, 2).run();
        assertFalse(dir.exists());

        File marker = file("tun/.roxi_root_tun_active", new byte[1]);
        RootState.active = true;
        // While RootState.active is true, the mode 0 cleanup keeps the root tunnel marker, and it
        // removes the marker once the flag is false.
        new CleanupTask(app, marker.getParentFile(), 0).run();
        assertTrue(marker.exists());
        RootState.active = false;
        new CleanupTask(app, marker.getParentFile(), 0).run();
        assertFalse(marker.exists());
    }

    @Test
    public void sessionWithoutStatusIsPendingAndFailedSessionFallsBack() throws Exception {
        File apk = file("full/roxi-update.apk", "apk".getBytes());
        // No install status ever arrives here, so after the 50 wait the result is the
        // session_silent_pending channel instead of a failure.
        Object r = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> ApkUpdateInstaller.INSTANCE.installViaSession(app, apk, 50L, c));
        assertEquals("session_silent_pending", ((ApkUpdatePlugin.InstallResult) r).getChannel());
        // An APK that does not exist gives null, which the caller treats as a fall back to another
        // install path.
        assertNull(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> ApkUpdateInstaller.INSTANCE.installViaSession(app, new File(apk.getParent(), "gone.apk"), 50L, c)));
        // Neither path leaves an entry in the receiver's pending session list.
        assertTrue(ApkInstallStatusReceiver.Companion.getPendingSessions().isEmpty());
    }

    @Test
    public void sessionComparatorOrdersByIdThenVersion() throws Exception {
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        int first = installer.createSession(params), second = installer.createSession(params);
        List<PackageInstaller.SessionInfo> sessions = new ArrayList<>(List.of(installer.getSessionInfo(second), installer.getSessionInfo(first)));
        // Mode 0 sorts by session id, so the session created first comes first even though it was
        // added to the list second.
        sessions.sort(new SessionComparator(0));
        assertEquals(first, sessions.get(0).getSessionId());
        SessionComparator byVersion = new SessionComparator(1);
        // Mode 1 compares versions as numbers, so 2 sorts before 10, and equal versions compare as
        // 0.
        assertTrue(byVersion.compare((versioning.VersionedItem) () -> 2, (versioning.VersionedItem) () -> 10) < 0);
        assertEquals(0, byVersion.compare((versioning.VersionedItem) () -> 4, (versioning.VersionedItem) () -> 4));
    }

    @Test
    public void installOutcomesEqualityAndText() {
        // Both outcome types compare by their single text field and print it in the
        // Name(field=value) form.
        assertEquals(new UserCancelled("no"), new UserCancelled("no"));
        assertNotEquals(new UserCancelled("no"), new UserCancelled("later"));
        assertEquals("UserCancelled(detail=no)", new UserCancelled("no").toString());
        assertEquals(new FallbackNeeded("x").hashCode(), new FallbackNeeded("x").hashCode());
        // Equal text in different outcome types does not make them equal.
        assertNotEquals(new FallbackNeeded("x"), new UserCancelled("x"));
        assertEquals("FallbackNeeded(reason=x)", new FallbackNeeded("x").toString());
    }

    @Test
    public void statusObserverMapsAndHandsOn() {
        List<Map> sent = new ArrayList<>();
        // Mode 0 turns a ServiceState into a map holding only its name under "status".
        new StatusObserver(0, (bridge.ResultCallback) sent::add).onChanged(ServiceState.STARTED);
        StatusObserver alerts = new StatusObserver(1, (bridge.ResultCallback) sent::add);
        // Mode 1 adds "alert" and "message" only when the alert has a level, and a null alert
        // sends nothing, so three maps arrive from four calls.
        alerts.onChanged(new StatusAlert(ServiceState.STOPPED, null, null));
        alerts.onChanged(new StatusAlert(ServiceState.STOPPED, AlertLevel.ERROR, "boom"));
        alerts.onChanged(null);
        assertEquals(List.of(Map.of("status", "STARTED"), Map.of("status", "STOPPED"),
                Map.of("status", "STOPPED", "alert", "ERROR", "message", "boom")), sent);
        Object[] seen = new Object[1];
        // Mode 2 hands the value to the function unchanged.
        new StatusObserver(2, (Function1<Object, Unit>) v -> {
            seen[0] = v;
            return Unit.INSTANCE;
        }).onChanged("value");
        assertEquals("value", seen[0]);
    }
}
