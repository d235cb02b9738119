/*
 * Maps a requested camera stream, given by format, size, mode and config source, to a StreamConfig
 * of type, size tier and use case. resolveStreamConfig picks the type from the format table and
 * the tier by one of three rules, then builds the result through createStreamConfig, which only
 * checks its arguments for null.
 */
package app.util;

import android.util.Size;

import camera.ConfigSize;
import camera.ConfigSource;
import camera.ConfigType;
import camera.SizeUtil;
import camera.StreamConfig;
import camera.StreamUseCase;
import camera.SurfaceSizeDefinition;

import kotlin.jvm.internal.Intrinsics;

public abstract class CameraStreamConfigs {
    public static StreamConfig createStreamConfig(ConfigType type, ConfigSize tier, StreamUseCase useCase) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(tier, "size");
        Intrinsics.checkNotNullParameter(useCase, "streamUseCase");
        return new StreamConfig(type, tier, useCase);
    }

    public static StreamConfig resolveStreamConfig(int format, Size size, SurfaceSizeDefinition definition, int mode, ConfigSource source, StreamUseCase useCase) {
        Intrinsics.checkNotNullParameter(size, "size");
        Intrinsics.checkNotNullParameter(definition, "surfaceSizeDefinition");
        Intrinsics.checkNotNullParameter(source, "configSource");
        Intrinsics.checkNotNullParameter(useCase, "streamUseCase");

        // Get type from format
        ConfigType type = StreamConfig.TYPES_BY_FORMAT.get(format);
        // Formats with no entry in TYPES_BY_FORMAT are treated as PRIV.
        type = (type == null) ? ConfigType.PRIV : type;

        // The tier stays NOT_SUPPORT when no rule below matches, for example a mode 1 size larger
        // than the 1440p entry.
        ConfigSize tier = ConfigSize.NOT_SUPPORT;
        int surfaceArea = size.getWidth() * size.getHeight();
        // Mode 1 uses only the 720p and 1440p maps for this format; comparisons are by area and
        // inclusive, so a tie with the 720p area picks S720P_16_9.
        if (mode == 1) {
            // 720p check
            if (surfaceArea <= SizeUtil.getArea(definition.s720pSizeMap.get(format))) {
                tier = ConfigSize.S720P_16_9;
            }
            // 1440p check
            else if (surfaceArea <= SizeUtil.getArea(definition.s1440pSizeMap.get(format))) {
                tier = ConfigSize.S1440P_4_3;
            }
        } else if (source == ConfigSource.FEATURE_COMBINATION_TABLE) {
            // The first listed size equal to the request wins; MAXIMUM applies only on an exact
            // match with definition.maximumSizeMap.
            Size maximumSize = definition.maximumSizeMap.get(format);

            // Check standard resolutions
            for (ConfigSize t : StreamConfig.FIXED_SIZES) {
                // Matching is by exact width and height, not area, so a size with the same area
                // but another shape stays unmatched.
                if (size.equals(t.getFixedSize())) {
                    tier = t;
                    break;
                }
            }

            // Check maximum resolution
            if (tier == ConfigSize.NOT_SUPPORT && size.equals(maximumSize)) {
                tier = ConfigSize.MAXIMUM;
            }
        } else {
            // VGA check
            if (surfaceArea <= SizeUtil.getArea(definition.analysisSize)) {
                // Areas are tried from smallest to largest and each comparison is inclusive; a
                // 640x480 request (307,200 pixels) against an analysisSize of the same area gets
                // VGA.
                tier = ConfigSize.VGA;
            }
            // Preview check
            else if (surfaceArea <= SizeUtil.getArea(definition.previewSize)) {
                tier = ConfigSize.PREVIEW;
            }
            // Record check
            else if (surfaceArea <= SizeUtil.getArea(definition.recordSize)) {
                tier = ConfigSize.RECORD;
            }
            // Maximum size checks
            else {
                // Mode 2 matters only from here on: below the RECORD area it follows the same
                // ladder as any other mode.
                Size maximumSize = definition.maximumSizeMap.get(format);
                Size ultraSize = definition.ultraMaximumSizeMap.get(format);

                // Above RECORD, ULTRA_MAXIMUM is tried when the area exceeds definition.maximumSizeMap or mode
                // is 2, else the tier stays NOT_SUPPORT; otherwise, also when definition.maximumSizeMap has no
                // entry, it is MAXIMUM.
                if ((maximumSize != null && surfaceArea > maximumSize.getWidth() * maximumSize.getHeight()) || mode == 2) {
                    if (ultraSize != null && surfaceArea <= ultraSize.getWidth() * ultraSize.getHeight()) {
                        tier = ConfigSize.ULTRA_MAXIMUM;
                    }
                } else {
                    tier = ConfigSize.MAXIMUM;
                }
            }
        }

        return createStreamConfig(type, tier, useCase);
    }
}
