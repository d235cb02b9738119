/*
 * Drains a child process's standard output as UTF-8 text and, once the stream ends, stores the
 * whole string in a shared AtomicReference for another thread to read. Every variant value runs
 * the same steps, and every failure is only logged.
 */
package app.network;

import app.util.CrashLogger;
import app.util.ResourceCloser;
import kotlin.io.TextStreamsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicReference;

// Reads the whole standard output of the process into the reference; errors are swallowed
public final class ProcessOutputCapture implements Runnable {
    /**
     * Selects a branch in run; 0 and every other value read the output the same way.
     */
    public final int variant;
    /**
     * Set once, with the full text, and only after the reader closes without error; any failure
     * leaves its earlier value untouched.
     */
    public final AtomicReference output;
    public final Process process;

    public ProcessOutputCapture(AtomicReference atomicReference, Process process, int variant) {
        this.variant = variant;
        this.output = atomicReference;
        this.process = process;
    }

    @Override
    public final void run() {
        switch (variant) {
            case 0: {
                AtomicReference reference = output;
                Process process = this.process;
                BufferedReader reader;
                try {
                    InputStream inputStream = process.getInputStream();
                    Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
                    Charset charset = Charsets.UTF_8;
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
                    // The 8192-character buffer wraps the process's stdout stream; failing to
                    // obtain or wrap it is logged, and the task ends with nothing stored.
                    reader = new BufferedReader(inputStreamReader, 8192);
                } catch (Throwable th) {
                    CrashLogger.log(th);
                    return;
                }
                String text;
                try {
                    // readText blocks until the process closes its standard output, so run does
                    // not return while the process keeps the stream open.
                    text = TextStreamsKt.readText(reader);
                } catch (Throwable th) {
                    try {
                        // On a read error the reader is closed through closeFinally with that
                        // error; if closeFinally itself throws, only that throwable is logged,
                        // otherwise the read error is.
                        ResourceCloser.closeFinally(reader, th);
                    } catch (Throwable closeError) {
                        CrashLogger.log(closeError);
                        return;
                    }
                    CrashLogger.log(th);
                    return;
                }
                try {
                    // Closing the reader also closes the process's stdout stream; the text is
                    // stored only if close succeeds.
                    reader.close();
                    reference.set(text);
                } catch (Throwable th) {
                    CrashLogger.log(th);
                }
                return;
            }
            default: {
                AtomicReference reference = output;
                Process process = this.process;
                BufferedReader reader;
                try {
                    InputStream inputStream = process.getInputStream();
                    Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
                    Charset charset = Charsets.UTF_8;
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
                    reader = new BufferedReader(inputStreamReader, 8192);
                } catch (Throwable th) {
                    CrashLogger.log(th);
                    return;
                }
                String text;
                try {
                    text = TextStreamsKt.readText(reader);
                } catch (Throwable th) {
                    try {
                        ResourceCloser.closeFinally(reader, th);
                    } catch (Throwable closeError) {
                        CrashLogger.log(closeError);
                        return;
                    }
                    CrashLogger.log(th);
                    return;
                }
                try {
                    reader.close();
                    reference.set(text);
                } catch (Throwable th) {
                    CrashLogger.log(th);
                }
                return;
            }
        }
    }
}
