/*
 * Checks RootSocketTask, whose final constructor argument picks a kind and decides what run does.
 * Kind 0 accepts peers from a local server socket, replies to each with one letter and stores
 * either the file descriptor a root peer sent or an error string. Kinds 1 to 5 each pass work on
 * to what they wrap: a window callback, a view drawn onto a canvas, or a camera capture callback.
 * Peer and server stand in for real sockets, feeding fixed credentials, bytes and descriptors and
 * recording the replies.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Credentials;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import io.sentry.ILogger;
import io.sentry.SentryLevel;
import io.sentry.NoOpLogger;
import io.sentry.android.core.BuildInfoProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import camera.CaptureCallbackContainer;

@RunWith(RobolectricTestRunner.class)
public class RootSocketTaskTest {
    /** A connected peer: its uid, the bytes it sends and the descriptors that come with them. */
    static final class Peer extends LocalSocket {
        final int uid;
        final byte[] sent;
        final FileDescriptor[] fds;
        /**
         * Holds every byte the task writes back, read as a string in the assertions.
         */
        final ByteArrayOutputStream replies = new ByteArrayOutputStream();

        Peer(int uid, String sent, FileDescriptor... fds) {
            this.uid = uid;
            this.sent = sent.getBytes();
            this.fds = fds;
        }

        /**
         * Only the uid is passed through (pid 42, uid and gid equal); the task decides root from
         * it.
         */
        @Override public Credentials getPeerCredentials() { return new Credentials(42, uid, uid); }
        /**
         * Each call gets a new stream over the same bytes.
         */
        @Override public InputStream getInputStream() { return new ByteArrayInputStream(sent); }
        @Override public OutputStream getOutputStream() { return replies; }
        @Override public FileDescriptor[] getAncillaryFileDescriptors() { return fds; }
        /**
         * Both are no-ops, so the task's timeout and close calls touch no real socket.
         */
        @Override public void setSoTimeout(int n) { }
        @Override public void close() { }
    }

    /**
     * accept hands out the peers in order, then throws IOException("closed"), which ends the
     * task's accept loop.
     */
    static LocalServerSocket server(Peer... peers) throws Exception {
        List<Peer> queue = new ArrayList<>(List.of(peers));
        return new LocalServerSocket(new FileDescriptor()) {
            @Override public LocalSocket accept() throws java.io.IOException {
                if (queue.isEmpty()) throw new java.io.IOException("closed");
                return queue.remove(0);
            }
        };
    }

    @Test
    public void kindZeroTakesTheDescriptorFromARootPeer() throws Exception {
        // A temp file stands in for the tun device; its descriptor travels as ancillary data.
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        Peer stranger = new Peer(10001, "T");
        Peer root = new Peer(0, "T", new FileInputStream(tun).getFD());
        AtomicReference<String> error = new AtomicReference<>();
        AtomicReference<Object> descriptor = new AtomicReference<>();
        // The stranger (uid 10001) gets "U" and the task keeps accepting; the root peer sending
        // "T" with a descriptor gets "K" and its descriptor is stored with no error.
        new RootSocketTask(new AtomicBoolean(), server(stranger, root), error, descriptor, 0).run();
        assertEquals("U", stranger.replies.toString());
        assertEquals("K", root.replies.toString());
        assertNotNull(descriptor.get());
        assertNull(error.get());
        // The error and descriptor references carry over between runs, so each check reads the
        // latest value.
        Peer wrongTag = new Peer(0, "X");
        Peer noFd = new Peer(0, "T");
        new RootSocketTask(new AtomicBoolean(), server(wrongTag), error, descriptor, 0).run();
        assertEquals("E", wrongTag.replies.toString());
        // 88 is the byte value of 'X', the tag this root peer sent.
        assertEquals("unexpected_tag=88", error.get());
        new RootSocketTask(new AtomicBoolean(), server(noFd), error, descriptor, 0).run();
        assertEquals("missing_ancillary_fd", error.get());
        error.set(null);
        // With no peers accept fails at once; the error is the exception's simple name, a colon
        // and its message.
        new RootSocketTask(new AtomicBoolean(), server(), error, descriptor, 0).run();
        assertEquals("IOException:closed", error.get());
    }

    @Test
    public void otherKindsHandOnToWhatTheyWrap() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Window window = activity.getWindow();
        Window.Callback callback = new Activity();
        AtomicBoolean drawn = new AtomicBoolean();
        // Kind 1 installs the given callback on the window, and the runnable runs once a draw is
        // dispatched and the main looper is idled.
        new RootSocketTask(window, callback, (Runnable) () -> drawn.set(true), new BuildInfoProvider(NoOpLogger.getInstance()), 1).run();
        assertEquals(callback, window.getCallback());
        window.getDecorView().getViewTreeObserver().dispatchOnDraw();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawn.get());

        CountDownLatch latch = new CountDownLatch(1);
        List<SentryLevel> logged = new ArrayList<>();
        View broken = new View(activity) {
            @Override public void draw(Canvas c) { throw new IllegalStateException("no"); }
        };
        ILogger logger = new ILogger() {
            @Override public void log(SentryLevel level, String message, Throwable t) { logged.add(level); }
            @Override public void log(SentryLevel level, String message, Object... args) { }
            @Override public void log(SentryLevel level, Throwable t, String message, Object... args) { }
            @Override public boolean isEnabled(SentryLevel level) { return true; }
        };
        // Kind 2 draws a view that throws; the task logs one ERROR and still counts the latch
        // down.
        new RootSocketTask(broken, new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)), logger, latch, 2).run();
        assertEquals(0, latch.getCount());
        assertEquals(List.of(SentryLevel.ERROR), logged);

        List<String> seen = new ArrayList<>();
        CaptureCallbackContainer holder = new CaptureCallbackContainer(new CameraCaptureSession.CaptureCallback() {
            @Override public void onCaptureCompleted(CameraCaptureSession s, CaptureRequest r, TotalCaptureResult t) { seen.add("completed"); }
            @Override public void onCaptureProgressed(CameraCaptureSession s, CaptureRequest r, CaptureResult p) { seen.add("progressed"); }
            @Override public void onCaptureFailed(CameraCaptureSession s, CaptureRequest r, CaptureFailure f) { seen.add("failed"); }
        });
        // Kinds 3, 4 and 5 on the same holder raise completed, progressed and failed in that
        // order; the other arguments can be null.
        for (int kind = 3; kind <= 5; kind++) {
            new RootSocketTask(holder, null, null, null, kind).run();
        }
        assertEquals(List.of("completed", "progressed", "failed"), seen);
    }
}
