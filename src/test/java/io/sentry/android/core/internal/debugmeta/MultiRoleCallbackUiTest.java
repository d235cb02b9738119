/*
 * Tests the many roles of MultiRoleCallback: it is a Flutter share call handler, an emoji helper
 * for an EditText, a camera session callback, and a holder for future, listener and provider
 * callbacks. Each test builds plain objects, sets their public fields, calls one callback method
 * and then checks those fields. Robolectric supplies the Application and records the activities
 * started through it, and shared() reads each share from that record.
 */
package io.sentry.android.core.internal.debugmeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.view.Surface;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import dev.fluttercommunity.plus.share.Share;
import dev.fluttercommunity.plus.share.ShareSuccessManager;
import camera.CameraImpl;
import camera.CaptureSession;
import emoji.EmojiCompat;
import emojitext.EmojiEditTextHelper;
import emojitext.EmojiInputConnection;
import emojitext.EmojiKeyListener;
import emojitext.EmojiTextWatcher;
import eventstore.BackendFactory;
import eventstore.CreationContext;
import holders.InstanceHolder;
import holders.ValueHolder;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tasks.CompletedTask;
import tasks.ListenerOwner;
import tasks.ListenerRegistration;
import tasks.ScheduledTask;

/** Share handler, emoji helpers, camera and future callbacks. */
@RunWith(RobolectricTestRunner.class)
public class MultiRoleCallbackUiTest {
    /**
     * Robolectric's application; shadowOf(app) records the activities started through it, and
     * shared() reads them from there.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Records each reply as a string in call order, so a test can assert exactly which replies one
     * call produced.
     */
    static final class Replies implements MethodChannel.Result {
        final List<String> got = new ArrayList<>();

        public void success(Object result) {
            got.add("success " + result);
        }

        public void error(String code, String message, Object details) {
            got.add("error " + code);
        }

        public void notImplemented() {
            got.add("notImplemented");
        }
    }

    /**
     * The started activity is a chooser whose EXTRA_INTENT holds the send intent;
     * getNextStartedActivity takes it off the queue, so each call reads the next share.
     */
    private Intent shared() {
        return shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareCallsStartTheChooserAndKeepOnePendingResult() throws Exception {
        ShareSuccessManager manager = new ShareSuccessManager();
        MultiRoleCallback handler = new MultiRoleCallback(new Share(app), manager);
        Replies first = new Replies();
        handler.onMethodCall(new MethodCall("share", Map.of("text", "hi", "subject", "s")), first);
        Intent send = shared();
        assertEquals("hi", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("s", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // A share leaves the result pending in the manager, not yet called back and with no reply,
        // until the chooser reports back.
        assertSame(first, manager.callback);
        assertFalse(manager.isCalledBack.get());
        assertTrue(first.got.isEmpty());

        // A second share while the first is still pending answers the first result with the
        // unavailable value, so at most one result waits at a time.
        Replies second = new Replies();
        handler.onMethodCall(new MethodCall("shareUri", Map.of("uri", "https://localhost/x")), second);
        assertEquals(List.of("success dev.fluttercommunity.plus/share/unavailable"), first.got);
        assertEquals("https://localhost/x", shared().getStringExtra(Intent.EXTRA_TEXT));

        // A real temporary file gives the path, and the stream extra is expected to be that file's
        // Uri.
        File file = File.createTempFile("share", ".txt");
        Replies third = new Replies();
        handler.onMethodCall(new MethodCall("shareFiles", Map.of("paths", List.of(file.getPath()))), third);
        assertEquals(Uri.fromFile(file), shared().getParcelableExtra(Intent.EXTRA_STREAM));

        // With no "paths" argument the call replies with an error, marks the manager as called
        // back and clears its pending callback.
        Replies failed = new Replies();
        handler.onMethodCall(new MethodCall("shareFiles", Map.of("text", "no paths")), failed);
        assertEquals(List.of("error Share failed"), failed.got);
        assertTrue(manager.isCalledBack.get());
        assertNull(manager.callback);

        // An unknown method name gets notImplemented.
        Replies unknown = new Replies();
        handler.onMethodCall(new MethodCall("other", Map.of()), unknown);
        assertEquals(List.of("notImplemented"), unknown.got);
        // Arguments that are not a map throw to the caller instead of producing a reply.
        assertThrows(IllegalArgumentException.class,
                () -> handler.onMethodCall(new MethodCall("share", "text"), new Replies()));
    }

    @Test
    public void emojiHelpersWrapOnceAndToggle() {
        EditText editText = new EditText(app);
        MultiRoleCallback helper = new MultiRoleCallback(editText);
        KeyListener text = TextKeyListener.getInstance();
        // A plain TextKeyListener is wrapped, an already wrapped listener is returned as it is so
        // it is never wrapped twice, a DigitsKeyListener stays unwrapped, and null gives null.
        KeyListener wrapped = helper.getKeyListener(text);
        assertTrue(wrapped instanceof EmojiKeyListener);
        assertSame(wrapped, helper.getKeyListener(wrapped));
        DigitsKeyListener digits = DigitsKeyListener.getInstance("0123");
        assertSame(digits, helper.getKeyListener(digits));
        assertNull(helper.getKeyListener(null));

        // The connection is wrapped once and bound to the EditText, an already wrapped one comes
        // back unchanged, and a null connection gives null.
        InputConnection connection = new BaseInputConnection(editText, true);
        EmojiInputConnection emojiConnection = helper.onCreateInputConnection(connection, null);
        assertSame(editText, emojiConnection.editText);
        assertSame(emojiConnection, helper.onCreateInputConnection(emojiConnection, null));
        assertNull(helper.onCreateInputConnection(null, null));

        // Reaches the text watcher through the helper's S field and then the inner helper's S
        // field; the casts follow that chain of objects.
        EmojiTextWatcher watcher = (EmojiTextWatcher) ((io.sentry.MultiRoleHandler) ((EmojiEditTextHelper) helper.S).helper).S;
        // A marker is registered both as the watcher's init callback and in EmojiCompat's list, so
        // the test can see whether disabling unregisters it.
        Object callback = new Object();
        watcher.initCallback = callback;
        EmojiCompat.get().initCallbacks.add(callback);
        // emojiCompatEnabled set to false turns the watcher off and drops its callback from
        // EmojiCompat; with a null attribute set at 144 the watcher is on, which is the default.
        helper.loadFromAttributes(Robolectric.buildAttributeSet()
                .addAttribute(com.zenbefen.zenbefen.R.attr.emojiCompatEnabled, "false").build(), 0);
        assertFalse(watcher.enabled);
        assertFalse(EmojiCompat.get().initCallbacks.contains(callback));
        helper.loadFromAttributes(null, 0);
        assertTrue(watcher.enabled);
    }

    @Test
    public void cameraClosesOnceItsLastSessionGoes() throws Exception {
        CameraImpl camera = new CameraImpl();
        CaptureSession one = new CaptureSession();
        CaptureSession two = new CaptureSession();
        AtomicBoolean closed = new AtomicBoolean();
        // The device is a lambda that only records that it was closed.
        camera.cameraDevice = () -> closed.set(true);
        // The steps below expect that each success removes its session from the released set, and
        // that the device closes once the set is empty while the state is REOPENING_AFTER_ERROR
        // and cameraDeviceError is nonzero. They check this case by case: another session left, an
        // error of 0, then both conditions met.
        camera.releasedCaptureSessions.add(one);
        camera.releasedCaptureSessions.add(two);
        camera.state = CameraImpl.State.OPENED;
        new MultiRoleCallback(camera, one).onSuccess(null);
        camera.releasedCaptureSessions.add(one);
        camera.state = CameraImpl.State.PENDING_OPEN;
        new MultiRoleCallback(camera, one).onSuccess(null);
        assertFalse(closed.get());
        camera.state = CameraImpl.State.REOPENING_AFTER_ERROR;
        new MultiRoleCallback(camera, two).onSuccess(null);
        assertFalse(closed.get());
        camera.cameraDeviceError = 3;
        camera.releasedCaptureSessions.add(two);
        new MultiRoleCallback(camera, two).onSuccess(null);
        assertTrue(closed.get());
        // Closing also clears the camera's device reference.
        assertNull(camera.cameraDevice);

        // A failure on a camera session callback is expected to complete without throwing.
        new MultiRoleCallback(camera, one).onFailure(new RuntimeException());
        // With kind 1 and null targets, onFailure throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new MultiRoleCallback(1, null, null).onFailure(new RuntimeException()));
        SurfaceTexture texture = new SurfaceTexture(0);
        Surface surface = new Surface(texture);
        // With kind 1 and a surface, success releases the surface, so it is no longer valid.
        new MultiRoleCallback(1, surface, texture).onSuccess(null);
        assertFalse(surface.isValid());
    }

    @Test
    public void futureCancelListenerRemovalAndProvider() throws Exception {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        // The task is scheduled an hour ahead so that it is still pending when cancel runs.
        ScheduledFuture<?> future = executor.schedule(() -> { }, 1, TimeUnit.HOURS);
        AtomicBoolean cancelled = new AtomicBoolean();
        MultiRoleCallback pending = new MultiRoleCallback(1, new ScheduledTask(future, cancelled), null);
        // cancel cancels the future, sets the flag and clears R; the second cancel at 189 sees R
        // null and must not throw.
        pending.cancel();
        assertTrue(future.isCancelled() && cancelled.get());
        assertNull(pending.R);
        pending.cancel();
        executor.shutdown();

        ListenerOwner owner = new ListenerOwner();
        ListenerRegistration listener = new ListenerRegistration();
        owner.listeners.add(listener);
        // onComplete removes the listener under owner.lock, so while the test holds that lock the
        // removal must wait: the listener is still there after 200 ms and is gone only after the
        // lock is released and the thread is joined.
        Thread remover = new Thread(() -> new MultiRoleCallback(1, owner, listener).onComplete(new CompletedTask()));
        synchronized (owner.lock) {
            remover.start();
            remover.join(200);
            assertTrue(owner.listeners.contains(listener));
        }
        remover.join();
        assertTrue(owner.listeners.isEmpty());

        ValueHolder factory = new ValueHolder();
        BackendFactory backends = new BackendFactory();
        factory.set(backends);
        // get builds the creation context from the holder's application and the backend factory
        // stored in the value holder.
        CreationContext created = (CreationContext) new MultiRoleCallback(1, new InstanceHolder(app), factory).get();
        assertSame(app, created.applicationContext);
        assertSame(backends, created.backendFactory);
    }
}
