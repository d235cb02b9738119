package app.update

import app.util.BsDiffPatcher
import app.util.DecompressorFactory
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

/** Arguments of the `bspatch` channel call. */
data class DeltaPatchParams(
    val oldPath: String,
    val patchPath: String,
    val newPath: String,
    val expectedHash: String,
    val isBrotli: Boolean,
)

object BinaryDiffPatcher {
    /**
     * Rebuilds newPath from oldPath and a BSDIFF40 patch (bzip2 blocks, or brotli blocks when
     * isBrotli) and returns its SHA-256. A hash other than expectedHash deletes the file and throws.
     */
    fun patchAndVerify(oldPath: String, patchPath: String, newPath: String, expectedHash: String, isBrotli: Boolean): String {
        val newFile = File(newPath)
        newFile.parentFile?.mkdirs()
        DecompressorFactory.useBrotli(isBrotli)
        try {
            BufferedOutputStream(FileOutputStream(newFile), 65536).use {
                BsDiffPatcher.applyPatch(File(oldPath).readBytes(), File(patchPath).readBytes(), it)
            }
        } catch (e: Exception) {
            newFile.delete()
            throw e
        } finally {
            DecompressorFactory.useBrotli(false)
        }
        val hash = ApkUpdatePlugin.computeSha256(newFile)
        if (!hash.equals(expectedHash, ignoreCase = true)) {
            newFile.delete()
            throw IllegalStateException("sha256 mismatch: expected $expectedHash, got $hash")
        }
        return hash
    }
}
