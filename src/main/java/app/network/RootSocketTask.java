/*
 * Runs one of several unrelated jobs chosen by kind, with four untyped slots whose meaning depends
 * on that kind. Kind 0 serves a local socket: it waits for a root peer, reads a one-byte request,
 * keeps a duplicate of the first descriptor passed with it, and reports problems through a shared
 * error reference. Kind 1 installs a window callback and a first-draw listener. Kind 2 draws a
 * view onto a canvas and releases a latch. Kinds 3 and 4 and every other value forward a camera
 * capture event to a wrapped callback. Slots of the wrong type make run throw ClassCastException.
 */
package app.network;

import kotlin.ResultKt;
import kotlin.io.CloseableKt;

import android.graphics.Canvas;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Credentials;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.ParcelFileDescriptor;
import android.system.Os;
import android.util.Log;
import android.view.View;
import android.view.Window;

import io.sentry.ILogger;
import io.sentry.SentryLevel;
import io.sentry.android.core.BuildInfoProvider;
import io.sentry.android.core.internal.util.FirstDrawDoneListener;

import java.io.FileDescriptor;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.ArrayIteratorKt;
import java.util.Iterator;
import camera.CaptureCallbackContainer;

public final class RootSocketTask implements Runnable {
    /**
     * Values 0 to 4 pick a named branch. Any other value falls to the capture-failed forwarding.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public RootSocketTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                AtomicBoolean stopFlag = (AtomicBoolean) this.first;
                LocalServerSocket serverSocket = (LocalServerSocket) this.second;
                AtomicReference errorRef = (AtomicReference) this.third;
                AtomicReference descriptorRef = (AtomicReference) this.fourth;
                try {
                    // The flag is checked again after accept because accept blocks. A stop
                    // requested while it waits closes the new connection without any reply.
                    while (!stopFlag.get()) {
                        LocalSocket localSocket = serverSocket.accept();
                        if (stopFlag.get()) {
                            CloseableKt.closeFinally(localSocket, null);
                            return;
                        }
                        // Rejected non-root peers leave the loop running for the next connection.
                        boolean acceptNext = false;
                        try {
                            // Protocol bytes: request tag 'T'; replies 'K' (ok), 'E' (error), 'U' (non-root peer).
                            exchange:
                            {
                                // The 5000 ms read timeout stops a silent peer from holding the
                                // loop forever. The timeout exception reaches the outer catch and
                                // is recorded in errorRef.
                                localSocket.setSoTimeout(5000);
                                Credentials peerCredentials = localSocket.getPeerCredentials();
                                // Only peers running as uid 0 get past this point. Any other peer
                                // gets the 'U' reply and the loop waits for the next connection.
                                if (peerCredentials.getUid() != 0) {
                                    Log.w("A/RootNetworkHelper", "Ignoring non-root socket peer uid=" + peerCredentials.getUid() + " pid=" + peerCredentials.getPid());
                                    try {
                                        localSocket.getOutputStream().write(85);
                                        localSocket.getOutputStream().flush();
                                    } catch (Throwable t) {
                                        // Failures while writing the reply are wrapped and
                                        // discarded, so a peer that already hung up does not abort
                                        // the loop.
                                        ResultKt.createFailure(t);
                                    }
                                    acceptNext = true;
                                    break exchange;
                                }
                                int tag = localSocket.getInputStream().read();
                                // Any other value ends the exchange with an error, including -1 at
                                // end of stream. The socket is then closed and the task returns.
                                if (tag != 84) {
                                    errorRef.set("unexpected_tag=" + tag);
                                    try {
                                        localSocket.getOutputStream().write(69);
                                        localSocket.getOutputStream().flush();
                                    } catch (Throwable t) {
                                        ResultKt.createFailure(t);
                                    }
                                    break exchange;
                                }
                                FileDescriptor[] ancillaryFileDescriptors = localSocket.getAncillaryFileDescriptors();
                                // Only the first received descriptor is used. A null or empty
                                // array counts as missing.
                                FileDescriptor fileDescriptor = (ancillaryFileDescriptors != null && ancillaryFileDescriptors.length != 0) ? ancillaryFileDescriptors[0] : null;
                                if (fileDescriptor == null) {
                                    errorRef.set("missing_ancillary_fd");
                                    try {
                                        localSocket.getOutputStream().write(69);
                                        localSocket.getOutputStream().flush();
                                    } catch (Throwable t) {
                                        ResultKt.createFailure(t);
                                    }
                                    break exchange;
                                }
                                try {
                                    // The descriptor is duplicated because the finally block
                                    // closes every received descriptor, the first one included.
                                    // The duplicate in descriptorRef is the only copy that stays
                                    // open.
                                    descriptorRef.set(ParcelFileDescriptor.dup(fileDescriptor));
                                    localSocket.getOutputStream().write(75);
                                    localSocket.getOutputStream().flush();
                                } catch (Exception e) {
                                    errorRef.set("dup_failed:" + e.getMessage());
                                    try {
                                        localSocket.getOutputStream().write(69);
                                        localSocket.getOutputStream().flush();
                                    } catch (Throwable t) {
                                        ResultKt.createFailure(t);
                                    }
                                } finally {
                                    // This block runs only when the array is non-null, since a
                                    // null array leaves the exchange earlier. Close errors are
                                    // ignored so that each descriptor still gets its close
                                    // attempt.
                                    Iterator descriptorIterator = ArrayIteratorKt.iterator(ancillaryFileDescriptors);
                                    while (descriptorIterator.hasNext()) {
                                        FileDescriptor ancillaryDescriptor = (FileDescriptor) descriptorIterator.next();
                                        try {
                                            Os.close(ancillaryDescriptor);
                                        } catch (Throwable t) {
                                            ResultKt.createFailure(t);
                                        }
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            // The socket is closed with t attached as a suppressed error, and t is
                            // rethrown to the outer catch, which records it.
                            CloseableKt.closeFinally(localSocket, t);
                            throw t;
                        }
                        // After a finished exchange, successful or answered with 'E', the task
                        // stops serving. Only a rejected non-root peer keeps the loop going.
                        localSocket.close();
                        if (!acceptNext) {
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Exceptions that occur once stopFlag is set are not recorded.
                    if (!stopFlag.get()) {
                        String error = app.text.Registry.concat(e.getClass().getSimpleName(), ":", e.getMessage());
                        // compareAndSet fills errorRef only while it is still null. The loop ends
                        // as soon as any message is present, so an earlier message such as
                        // unexpected_tag is kept rather than overwritten.
                        while (!errorRef.compareAndSet(null, error) && errorRef.get() == null) {
                        }
                    }
                }
                return;
            }
            case 1:
                Window window = (Window) this.first;
                // peekDecorView does not create the decor view. If there is none yet, neither the
                // callback nor the listener is installed.
                View decorView = window.peekDecorView();
                if (decorView != null) {
                    window.setCallback((Window.Callback) this.second);
                    FirstDrawDoneListener.registerForNextDraw(decorView, (Runnable) this.third, (BuildInfoProvider) this.fourth);
                    return;
                }
                return;
            case 2:
                View view = (View) this.first;
                Canvas canvas = (Canvas) this.second;
                ILogger logger = (ILogger) this.third;
                CountDownLatch countDownLatch = (CountDownLatch) this.fourth;
                try {
                    // A failed draw is logged, not thrown. The finally block counts the latch down
                    // in every case, so a thread waiting on it is always released.
                    view.draw(canvas);
                } catch (Throwable t) {
                    logger.log(SentryLevel.ERROR, "Taking screenshot failed (view.draw).", t);
                } finally {
                    countDownLatch.countDown();
                }
                return;
            case 3:
                ((CaptureCallbackContainer) this.first).captureCallback.onCaptureCompleted((CameraCaptureSession) this.second, (CaptureRequest) this.third, (TotalCaptureResult) this.fourth);
                return;
            case 4:
                ((CaptureCallbackContainer) this.first).captureCallback.onCaptureProgressed((CameraCaptureSession) this.second, (CaptureRequest) this.third, (CaptureResult) this.fourth);
                return;
            default:
                ((CaptureCallbackContainer) this.first).captureCallback.onCaptureFailed((CameraCaptureSession) this.second, (CaptureRequest) this.third, (CaptureFailure) this.fourth);
                return;
        }
    }
}
