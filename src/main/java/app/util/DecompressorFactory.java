package app.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.brotli.dec.BrotliInputStream;

import compress.DecompressingInputStream;

/**
 * Opens one compressed block of a BSDIFF40 patch: bzip2, or brotli while a brotli patch is being
 * applied on this thread.
 */
public abstract class DecompressorFactory {
    private static final ThreadLocal<Boolean> BROTLI = ThreadLocal.withInitial(() -> Boolean.FALSE);

    public static void useBrotli(boolean brotli) {
        BROTLI.set(brotli);
    }

    public static DecompressingInputStream create(InputStream in) throws IOException {
        return new DecompressingInputStream(BROTLI.get() ? new BrotliInputStream(in) : new BZip2CompressorInputStream(in));
    }
}
