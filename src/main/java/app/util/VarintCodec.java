/*
 * Low-level helpers for the XZ format: parsing a two-byte stream-flags field, reading and sizing
 * base-128 varints, and checking a CRC32 stored after a data range. Each method works on
 * caller-supplied buffers or streams and keeps no state. Malformed input raises the XZ library's
 * exceptions or EOFException.
 */
package app.util;

import org.tukaani.xz.CorruptedInputException;
import org.tukaani.xz.UnsupportedOptionsException;
import org.tukaani.xz.common.StreamFlags;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public abstract class VarintCodec {
    // Expects a zero byte followed by a value below 16.
    public static StreamFlags decodeTag(int offset, byte[] buffer) throws UnsupportedOptionsException {
        byte b = buffer[offset];
        int next = offset + 1;
        if (b != 0 || (buffer[next] & 255) >= 16) {
            throw new UnsupportedOptionsException();
        }
        StreamFlags flags = new StreamFlags();
        flags.backwardSize = -1L;
        // After the check, checkType holds 0 to 15.
        flags.checkType = buffer[next];
        return flags;
    }

    // Reads a little-endian base-128 value of at most nine bytes.
    public static long readVarint(InputStream inputStream) throws IOException {
        int read = inputStream.read();
        if (read == -1) {
            throw new EOFException();
        }
        // Each byte adds its low seven bits at the next 7-bit position. Example: 0xAC 0x02 gives
        // 0x2C | (2 << 7) = 44 + 256 = 300.
        long value = read & 0x7f;
        int count = 0;
        while ((read & 0x80) != 0) {
            if (++count >= 9) {
                throw new CorruptedInputException();
            }
            read = inputStream.read();
            if (read == -1) {
                throw new EOFException();
            }
            // A zero byte after a continuation byte would add nothing, so such padded encodings
            // are rejected.
            if (read == 0) {
                throw new CorruptedInputException();
            }
            value |= (long) (read & 0x7f) << (count * 7);
        }
        return value;
    }

    /**
     * Counts 7-bit groups with an unsigned shift, so 0 gives 1, 300 gives 2, and any negative
     * value gives 10.
     */
    public static int varintSize(long value) {
        int size = 0;
        do {
            size++;
            value >>>= 7;
        } while (value != 0);
        return size;
    }

    /**
     * The CRC32 of buffer[offset .. offset+length) is compared low byte first with the four bytes
     * at crcOffset. Example: a CRC of 0x12345678 must be stored as 78 56 34 12.
     */
    public static boolean verifyCrc32(int offset, int length, int crcOffset, byte[] buffer) {
        CRC32 crc32 = new CRC32();
        crc32.update(buffer, offset, length);
        long value = crc32.getValue();
        for (int i = 0; i < 4; i++) {
            if (((byte) (value >>> (i * 8))) != buffer[crcOffset + i]) {
                return false;
            }
        }
        return true;
    }
}
