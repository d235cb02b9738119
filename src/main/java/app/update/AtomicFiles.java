package app.update;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import kotlin.io.FilesKt;

/** File steps of building an update next to its target. */
public abstract class AtomicFiles {
    public static void copyFile(File source, File target) {
        FilesKt.copyTo(source, target, true, 64 * 1024);
    }

    /** Moves the finished temp file onto the target (atomically where the file system allows); the base stays. */
    public static void replace(File temp, File base, File target) throws IOException {
        try {
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
