// Stands in for the compressed-stream library's "corrupted input" exception (a malformed
// variable-length integer).
package d5;

import java.io.IOException;

public class c_2 extends IOException {
    public c_2() {
        super("Compressed data is corrupt");
    }
}
