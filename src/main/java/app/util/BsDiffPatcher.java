/*
 * Rebuilds a new byte array from old data and a patch in the BSDIFF40 layout. applyPatch checks
 * the magic and three header lengths, opens three views of the patch at the control, diff and
 * extra blocks, and wraps each with DecompressorFactory. Control triples then drive a loop that
 * adds diff bytes onto old bytes and copies extra bytes until the output length is filled, with
 * readFully supplying each block read.
 */
package app.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

import compress.DecompressingInputStream;

public abstract class BsDiffPatcher {
    public static void applyPatch(byte[] oldData, byte[] patch, BufferedOutputStream out) throws common.PatchException, IOException, NoSuchAlgorithmException {
        InputStream headerBytes = new ByteArrayInputStream(patch);
        InputStream header = new DataInputStream(headerBytes);
        byte[] magic = new byte[8];
        header.read(magic);
        if (!new String(magic).equals("BSDIFF40")) {
            throw new common.PatchException("Header missing magic number");
        } else {
            // The three lengths are read in this order, and negative values are rejected below
            // before any block is opened.
            int controlLength = PatchReader.readInt(header);
            int diffLength = PatchReader.readInt(header);
            int outputLength = PatchReader.readInt(header);
            if (controlLength < 0) {
                throw new common.PatchException("control block length", controlLength);
            } else if (diffLength < 0) {
                throw new common.PatchException("diff block length", diffLength);
            } else if (outputLength < 0) {
                throw new common.PatchException("output file length", outputLength);
            } else {
                headerBytes.close();
                ByteArrayInputStream controlBytes = new ByteArrayInputStream(patch);
                InputStream control = controlBytes;
                ByteArrayInputStream diffBytes = new ByteArrayInputStream(patch);
                InputStream diff = diffBytes;
                ByteArrayInputStream extraBytes = new ByteArrayInputStream(patch);
                InputStream extra = extraBytes;

                try {
                    // Blocks start after the 32-byte header and sit back to back: with
                    // controlLength 100 and diffLength 200, control starts at 32, diff at 132 and
                    // extra at 332.
                    control.skip(32L);
                    int diffOffset = 32 + controlLength;
                    diff.skip((long) diffOffset);
                    extra.skip((long) (diffOffset + diffLength));
                    control = DecompressorFactory.create(controlBytes);
                    DecompressingInputStream diffStream = DecompressorFactory.create(diffBytes);
                    diff = diffStream;
                    DecompressingInputStream extraStream = DecompressorFactory.create(extraBytes);
                    extra = extraStream;
                    // The whole result is built in memory, so a corrupt patch throws before
                    // anything reaches out.
                    byte[] output = new byte[outputLength];
                    int newPos = 0;
                    int oldPos = 0;

                    while (newPos < outputLength) {
                        int diffCount = PatchReader.readInt(control);
                        int extraCount = PatchReader.readInt(control);
                        // seek may be negative; it moves the old-data cursor only after this
                        // step's diff bytes are used.
                        int seek = PatchReader.readInt(control);
                        if (diffCount < 0 || diffCount > outputLength - newPos) {
                            throw new common.PatchException("Corrupt patch; diff count out of range");
                        }
                        readFully(diffStream, output, newPos, diffCount);

                        // Add the old bytes to the diff bytes where the old data has them
                        for (int k = 0; k < diffCount; k++) {
                            int oldIndex = oldPos + k;
                            if (oldIndex >= 0 && oldIndex < oldData.length) {
                                // Byte addition wraps around, and old indexes outside oldData
                                // leave the diff byte as it is.
                                output[newPos + k] += oldData[oldIndex];
                            }
                        }

                        int extraPos = newPos + diffCount;
                        if (extraCount < 0 || extraCount > outputLength - extraPos) {
                            throw new common.PatchException("Corrupt patch; extra count out of range");
                        }
                        readFully(extraStream, output, extraPos, extraCount);
                        newPos = extraPos + extraCount;
                        // Example: newPos 0, oldPos 0 and triple (4, 2, -1) write 4 mixed bytes
                        // and 2 extra bytes, giving newPos 6 and oldPos 3.
                        oldPos = oldPos + diffCount + seek;
                    }

                    out.write(output);
                } finally {
                    // These close the decompressing wrappers once they exist, or the raw
                    // ByteArrayInputStreams if wrapping threw first.
                    control.close();
                    diff.close();
                    extra.close();
                }

            }
        }
    }

    /**
     * A single read call must deliver all length bytes; a short read throws an IOException
     * reporting the expected and read counts, and a zero length reads nothing.
     */
    public static void readFully(DecompressingInputStream stream, byte[] buffer, int offset, int length) throws IOException {
        if (length != 0) {
            int read = stream.read(buffer, offset, length);
            if (read < length) {
                throw new IOException(common.Registry.formatMessage(length, read, "Corrupt patch; bytes expected = ", " bytes read = "));
            }
        }
    }
}
