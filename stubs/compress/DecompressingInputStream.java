// Stand-in for a library's decompressing stream wrapper: a read fills the buffer as far as the
// decompressed data allows.
package compress;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DecompressingInputStream extends FilterInputStream {
    public DecompressingInputStream(InputStream decompressed) {
        super(decompressed);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int r = in.read(b, off + total, len - total);
            if (r < 0) {
                return total == 0 ? -1 : total;
            }
            total += r;
        }
        return total;
    }
}
