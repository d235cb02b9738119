package app.util;

import java.io.Closeable;

import kotlin.io.CloseableKt;

/** Closes a resource after a block; a close error is added to the block's own error. */
public abstract class ResourceCloser {
    public static void closeFinally(Closeable resource, Throwable cause) {
        CloseableKt.closeFinally(resource, cause);
    }

    public static void closeSuppressed(Closeable resource, Throwable cause) {
        closeFinally(resource, cause);
    }
}
