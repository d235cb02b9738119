// Stands in for the camera library's surface config: a stream's type, size tier and use case.
package I;

import android.graphics.ImageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class L0_2 {
    /** Config type per image format. */
    public static final Map<Integer, J0_2> h = new HashMap<>();
    /** Tiers with a fixed size, in the order they are matched. */
    public static final List<H0_2> f = List.of(H0_2.VGA, H0_2.S720P_16_9, H0_2.S1440P_4_3);

    static {
        h.put(ImageFormat.PRIVATE, J0_2.PRIV);
        h.put(ImageFormat.YUV_420_888, J0_2.YUV);
        h.put(ImageFormat.JPEG, J0_2.JPEG);
        h.put(ImageFormat.JPEG_R, J0_2.JPEG_R);
        h.put(ImageFormat.RAW_SENSOR, J0_2.RAW);
    }

    public final J0_2 a;
    public final H0_2 b;
    public final F0_2 c;

    public L0_2(J0_2 type, H0_2 tier, F0_2 useCase) {
        this.a = type;
        this.b = tier;
        this.c = useCase;
    }
}
