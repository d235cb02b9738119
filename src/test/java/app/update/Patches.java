/*
 * Builds BSDIFF40 patch files for tests, compressing each block with bzip2 or with a hand-built
 * Brotli stream, and computes SHA-256 hex strings to compare a patched output against.
 */
package app.update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

/** Test helper: a valid BSDIFF40 patch with one control entry that carries every new byte in the diff block. */
final class Patches {
    static byte[] make(byte[] oldData, byte[] newData, boolean brotli) throws IOException {
        // One 24-byte control entry: the first 8 bytes give the count of diff bytes to add, and
        // the zeroed extra length and seek stay 0.
        byte[] ctrl = new byte[24];
        offt(ctrl, 0, newData.length);
        byte[] diff = new byte[newData.length];
        for (int i = 0; i < diff.length; i++) {
            // Each new byte minus the old byte at the same offset, with old bytes past the end
            // taken as 0; for "base bytes" to "rebuilt base bytes", byte 0 is 'r' minus 'b', which
            // is 114 - 98 = 16.
            diff[i] = (byte) (newData[i] - (i < oldData.length ? oldData[i] : 0));
        }
        byte[] c = pack(ctrl, brotli), d = pack(diff, brotli), e = pack(new byte[0], brotli);
        byte[] header = new byte[24];
        // The header gives the compressed control length, the compressed diff length and the new
        // file size, each as 8 bytes.
        offt(header, 0, c.length);
        offt(header, 8, d.length);
        offt(header, 16, newData.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("BSDIFF40".getBytes());
        out.write(header);
        out.write(c);
        out.write(d);
        out.write(e);
        return out.toByteArray();
    }

    /**
     * Writes v low byte first over 8 bytes; the values passed here are never negative.
     */
    private static void offt(byte[] b, int at, long v) {
        for (int i = 0; i < 8; i++) {
            b[at + i] = (byte) (v >>> (8 * i));
        }
    }

    // Brotli: window bits 16, one uncompressed meta-block, then an empty last meta-block.
    private static byte[] pack(byte[] data, boolean brotli) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!brotli) {
            try (OutputStream z = new BZip2CompressorOutputStream(out)) {
                z.write(data);
            }
        } else if (data.length == 0) {
            out.write(6);
        } else {
            // For 10 bytes this gives (9 << 4) | (1 << 20) = 0x100090, which is written low byte
            // first as 0x90, 0x00, 0x10 because write(int) keeps only the low 8 bits.
            int v = ((data.length - 1) << 4) | (1 << 20);
            out.write(v);
            out.write(v >> 8);
            out.write(v >> 16);
            out.write(data);
            out.write(3);
        }
        return out.toByteArray();
    }

    static String sha256(byte[] data) throws Exception {
        // BigInteger with signum 1 reads the digest as positive, and %064x pads with the leading
        // zeros that the number drops.
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(data)));
    }
}
