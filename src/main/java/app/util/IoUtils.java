/*
 * Static helpers for byte streams and arrays: widening int arrays to long arrays, closing without
 * checked exceptions, copying a fixed byte count or a whole stream through an 8192-byte buffer,
 * and testing byte-array prefixes.
 */
package app.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public abstract class IoUtils {
    public static long[] toLongArray(Serializable serializable) {
        long[] result;
        int i = 0;
        // An int[] is copied into a new long[]; a long[] is returned as the same instance, not a
        // copy; any other type, or null, yields null.
        if (serializable instanceof int[]) {
            int[] ints = (int[]) serializable;
            int length = ints.length;
            result = new long[length];
            while (i < length) {
                result[i] = ints[i];
                i++;
            }
        } else if (serializable instanceof long[]) {
            result = (long[]) serializable;
        } else {
            result = null;
        }
        return result;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Copies exactly count bytes in chunks of at most 8192. A short read throws after earlier
     * chunks are written, and a non-positive count copies nothing.
     */
    public static void copyBytes(InputStream byteSource, OutputStream byteSink, int count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            int min = Math.min(count, 8192);
            // read is not retried, so any read returning fewer than min bytes, including -1 at end
            // of stream, throws.
            int read = byteSource.read(buffer, 0, min);
            if (read != min) {
                throw new IOException("Failed to copy the given amount of bytes from the inputstream to the output stream.");
            }
            count -= read;
            byteSink.write(buffer, 0, read);
        }
    }

    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        while (true) {
            // Loops until read returns -1; neither stream is closed or flushed here.
            int read = inputStream.read(buffer);
            if (read != -1) {
                outputStream.write(buffer, 0, read);
            } else {
                return;
            }
        }
    }

    public static boolean startsWith(byte[] data, byte[] prefix) {
        // A null prefix gives false, a null data array with a non-null prefix throws
        // NullPointerException, and an empty prefix matches any data.
        if (prefix == null || data.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
