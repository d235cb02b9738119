/*
 * Whole-file helpers built on Kotlin's file extensions: read loads every byte into one array, and
 * write replaces the file's content with the text encoded in the given charset.
 */
package app.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import kotlin.io.FilesKt;

/** Whole-file reads and writes. */
public abstract class FileBytes {
    public static byte[] read(File file) throws IOException {
        return FilesKt.readBytes(file);
    }

    public static void write(File file, String text, Charset charset) throws IOException {
        FilesKt.writeText(file, text, charset);
    }
}
