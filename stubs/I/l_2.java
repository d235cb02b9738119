// Stands in for the camera library's surface size definition: the device's reference sizes, some
// per image format.
package I;

import android.util.Size;
import java.util.Map;

public final class l_2 {
    /** Analysis (VGA) size. */
    public final Size a;
    /** 720p size per format. */
    public final Map b;
    /** Preview size. */
    public final Size c;
    /** 1440p size per format. */
    public final Map d;
    /** Record size. */
    public final Size e;
    /** Maximum size per format. */
    public final Map f;
    /** Ultra maximum size per format. */
    public final Map i;

    public l_2(Size a, Map b, Size c, Map d, Size e, Map f, Map i) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.i = i;
    }
}
