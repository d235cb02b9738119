// Stands in for the compressed-stream library's "unsupported options" exception (stream flags it
// cannot handle).
package d5;

import java.io.IOException;

public class l_2 extends IOException {
    public l_2() {
        super("Unsupported options in stream header");
    }
}
