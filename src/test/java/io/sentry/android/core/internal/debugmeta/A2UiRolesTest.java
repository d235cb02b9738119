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
import emojitext.EmojiTextWatcher;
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

/** F4 share handler, F5 emoji helpers, F6 camera and future callbacks. */
@RunWith(RobolectricTestRunner.class)
public class A2UiRolesTest {
    private final Application app = RuntimeEnvironment.getApplication();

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

    private Intent shared() {
        return shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareCallsStartTheChooserAndKeepOnePendingResult() throws Exception {
        ShareSuccessManager manager = new ShareSuccessManager();
        a_2 handler = new a_2(new Share(app), manager);
        Replies first = new Replies();
        handler.onMethodCall(new MethodCall("share", Map.of("text", "hi", "subject", "s")), first);
        Intent send = shared();
        assertEquals("hi", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("s", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertSame(first, manager.callback);
        assertFalse(manager.isCalledBack.get());
        assertTrue(first.got.isEmpty());

        Replies second = new Replies();
        handler.onMethodCall(new MethodCall("shareUri", Map.of("uri", "https://localhost/x")), second);
        assertEquals(List.of("success dev.fluttercommunity.plus/share/unavailable"), first.got);
        assertEquals("https://localhost/x", shared().getStringExtra(Intent.EXTRA_TEXT));

        File file = File.createTempFile("share", ".txt");
        Replies third = new Replies();
        handler.onMethodCall(new MethodCall("shareFiles", Map.of("paths", List.of(file.getPath()))), third);
        assertEquals(Uri.fromFile(file), shared().getParcelableExtra(Intent.EXTRA_STREAM));

        Replies failed = new Replies();
        handler.onMethodCall(new MethodCall("shareFiles", Map.of("text", "no paths")), failed);
        assertEquals(List.of("error Share failed"), failed.got);
        assertTrue(manager.isCalledBack.get());
        assertNull(manager.callback);

        Replies unknown = new Replies();
        handler.onMethodCall(new MethodCall("other", Map.of()), unknown);
        assertEquals(List.of("notImplemented"), unknown.got);
        assertThrows(IllegalArgumentException.class,
                () -> handler.onMethodCall(new MethodCall("share", "text"), new Replies()));
    }

    @Test
    public void emojiHelpersWrapOnceAndToggle() {
        EditText editText = new EditText(app);
        a_2 helper = new a_2(editText);
        KeyListener text = TextKeyListener.getInstance();
        KeyListener wrapped = helper.c(text);
        assertTrue(wrapped instanceof I0.e_2);
        assertSame(wrapped, helper.c(wrapped));
        DigitsKeyListener digits = DigitsKeyListener.getInstance("0123");
        assertSame(digits, helper.c(digits));
        assertNull(helper.c(null));

        InputConnection connection = new BaseInputConnection(editText, true);
        I0.b_2 emojiConnection = helper.g(connection, null);
        assertSame(editText, emojiConnection.Q);
        assertSame(emojiConnection, helper.g(emojiConnection, null));
        assertNull(helper.g(null, null));

        EmojiTextWatcher watcher = (EmojiTextWatcher) ((io.sentry.l1_2) ((A3.e0_2) helper.S).R).S;
        Object callback = new Object();
        watcher.initCallback = callback;
        G0.k.a().b.add(callback);
        helper.f(Robolectric.buildAttributeSet()
                .addAttribute(com.zenbefen.zenbefen.R.attr.emojiCompatEnabled, "false").build(), 0);
        assertFalse(watcher.enabled);
        assertFalse(G0.k.a().b.contains(callback));
        helper.f(null, 0);
        assertTrue(watcher.enabled);
    }

    @Test
    public void cameraClosesOnceItsLastSessionGoes() throws Exception {
        v.A_2 camera = new v.A_2();
        v.T_2 one = new v.T_2();
        v.T_2 two = new v.T_2();
        AtomicBoolean closed = new AtomicBoolean();
        camera.a0 = () -> closed.set(true);
        camera.g0.add(one);
        camera.g0.add(two);
        camera.U_3 = v.A_2.State.OPENED;
        new a_2(camera, one).i(null);
        camera.g0.add(one);
        camera.U_3 = v.A_2.State.PENDING_OPEN;
        new a_2(camera, one).i(null);
        assertFalse(closed.get());
        camera.U_3 = v.A_2.State.REOPENING_AFTER_ERROR;
        new a_2(camera, two).i(null);
        assertFalse(closed.get());
        camera.b0 = 3;
        camera.g0.add(two);
        new a_2(camera, two).i(null);
        assertTrue(closed.get());
        assertNull(camera.a0);

        new a_2(camera, one).K(new RuntimeException());
        assertThrows(IllegalStateException.class, () -> new a_2(1, null, null).K(new RuntimeException()));
        SurfaceTexture texture = new SurfaceTexture(0);
        Surface surface = new Surface(texture);
        new a_2(1, surface, texture).i(null);
        assertFalse(surface.isValid());
    }

    @Test
    public void futureCancelListenerRemovalAndProvider() throws Exception {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        ScheduledFuture<?> future = executor.schedule(() -> { }, 1, TimeUnit.HOURS);
        AtomicBoolean cancelled = new AtomicBoolean();
        a_2 pending = new a_2(1, new t1.b_2(future, cancelled), null);
        pending.a();
        assertTrue(future.isCancelled() && cancelled.get());
        assertNull(pending.R);
        pending.a();
        executor.shutdown();

        v2.i_2 owner = new v2.i_2();
        a2.g_2 listener = new a2.g_2();
        owner.e.add(listener);
        Thread remover = new Thread(() -> new a_2(1, owner, listener).h(new a2.j_2()));
        synchronized (owner.f) {
            remover.start();
            remover.join(200);
            assertTrue(owner.e.contains(listener));
        }
        remover.join();
        assertTrue(owner.e.isEmpty());

        l1.i_2 factory = new l1.i_2();
        u1.e_2 backends = new u1.e_2();
        factory.n(backends);
        u1.f_2 created = (u1.f_2) new a_2(1, new io.sentry.clientreport.a_2(app), factory).get();
        assertSame(app, created.a);
        assertSame(backends, created.b);
    }
}
