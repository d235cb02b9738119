// Stands in for the camera library's surface config: a stream's type, size tier and use case.
package camera;

import android.graphics.ImageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StreamConfig {
    /** Config type per image format. */
    public static final Map<Integer, ConfigType> TYPES_BY_FORMAT = new HashMap<>();
    /** Tiers with a fixed size, in the order they are matched. */
    public static final List<ConfigSize> FIXED_SIZES = List.of(ConfigSize.VGA, ConfigSize.S720P_16_9, ConfigSize.S1440P_4_3);

    static {
        TYPES_BY_FORMAT.put(ImageFormat.PRIVATE, ConfigType.PRIV);
        TYPES_BY_FORMAT.put(ImageFormat.YUV_420_888, ConfigType.YUV);
        TYPES_BY_FORMAT.put(ImageFormat.JPEG, ConfigType.JPEG);
        TYPES_BY_FORMAT.put(ImageFormat.JPEG_R, ConfigType.JPEG_R);
        TYPES_BY_FORMAT.put(ImageFormat.RAW_SENSOR, ConfigType.RAW);
    }

    public final ConfigType type;
    public final ConfigSize size;
    public final StreamUseCase streamUseCase;

    public StreamConfig(ConfigType type, ConfigSize size, StreamUseCase streamUseCase) {
        this.type = type;
        this.size = size;
        this.streamUseCase = streamUseCase;
    }
}
