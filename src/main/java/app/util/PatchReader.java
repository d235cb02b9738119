/*
 * Reads one 8-byte BSDIFF40 number. It loops until all eight bytes arrive, because read may return
 * fewer, then decodes little-endian sign-magnitude and narrows the result to int.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;

/** Reads the 8-byte numbers of a BSDIFF40 patch (little-endian magnitude, sign in the top bit). */
public abstract class PatchReader {
    public static int readInt(InputStream in) throws IOException, common.PatchException {
        byte[] b = new byte[8];
        int n = 0;
        while (n < 8) {
            int r = in.read(b, n, 8 - n);
            if (r < 0) {
                throw new IOException("Corrupt patch; unexpected end of data");
            }
            n += r;
        }
        // The low 7 bits of the top byte start the magnitude and bytes 6 down to 0 shift in below
        // it. For example, b[0]=5 with b[7]=0x80 gives -5.
        long value = b[7] & 0x7fL;
        for (int i = 6; i >= 0; i--) {
            value = (value << 8) | (b[i] & 0xffL);
        }
        if ((b[7] & 0x80) != 0) {
            value = -value;
        }
        // A value outside int range throws PatchException instead of being silently truncated.
        if (value != (int) value) {
            throw new common.PatchException("Corrupt patch; number out of range: " + value);
        }
        return (int) value;
    }
}
