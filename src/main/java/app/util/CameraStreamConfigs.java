package app.util;

import android.util.Size;

import kotlin.jvm.internal.Intrinsics;

public abstract class CameraStreamConfigs {
    public static I.L0_2 createStreamConfig(I.J0_2 type, I.H0_2 tier, I.F0_2 useCase) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(tier, "size");
        Intrinsics.checkNotNullParameter(useCase, "streamUseCase");
        return new I.L0_2(type, tier, useCase);
    }

    /**
     * Tiers are chosen by pixel area, except for the feature-combination table, which needs exact
     * size matches; the tier stays NOT_SUPPORT when nothing matches.
     */
    public static I.L0_2 resolveStreamConfig(int format, Size size, I.l_2 definition, int mode, I.I0_2 source, I.F0_2 useCase) {
        Intrinsics.checkNotNullParameter(size, "size");
        Intrinsics.checkNotNullParameter(definition, "surfaceSizeDefinition");
        Intrinsics.checkNotNullParameter(source, "configSource");
        Intrinsics.checkNotNullParameter(useCase, "streamUseCase");

        // Get type from format
        I.J0_2 type = (I.J0_2) I.L0_2.h.get(format);
        // Formats missing from the map default to PRIV.
        type = (type == null) ? I.J0_2.PRIV : type;

        I.H0_2 tier = I.H0_2.NOT_SUPPORT;

        Size emptySize = P.a_2.a;
        // surfaceArea is width times height, so 1920x1080 gives 2073600 and 1080x1920 gives the
        // same.
        int surfaceArea = size.getWidth() * size.getHeight();
        // Mode 1 checks only two thresholds; a surface larger than both stays NOT_SUPPORT.
        if (mode == 1) {
            // 720p check
            if (surfaceArea <= P.a_2.a((Size) definition.b.get(format))) {
                tier = I.H0_2.S720P_16_9;
            }
            // 1440p check
            else if (surfaceArea <= P.a_2.a((Size) definition.d.get(format))) {
                tier = I.H0_2.S1440P_4_3;
            }
        } else if (source == I.I0_2.FEATURE_COMBINATION_TABLE) {
            // The first listed size equal to the request wins; MAXIMUM applies only on an exact
            // match with definition.f.
            Size featureSize = (Size) definition.f.get(format);

            // Check standard resolutions
            for (I.H0_2 t : I.L0_2.f) {
                if (size.equals(t.b())) {
                    tier = t;
                    break;
                }
            }

            // Check maximum resolution
            if (tier == I.H0_2.NOT_SUPPORT && size.equals(featureSize)) {
                tier = I.H0_2.MAXIMUM;
            }
        } else {
            // VGA check
            if (surfaceArea <= P.a_2.a(definition.a)) {
                tier = I.H0_2.VGA;
            }
            // Preview check
            else if (surfaceArea <= P.a_2.a(definition.c)) {
                tier = I.H0_2.PREVIEW;
            }
            // Record check
            else if (surfaceArea <= P.a_2.a(definition.e)) {
                tier = I.H0_2.RECORD;
            }
            // Maximum size checks
            else {
                Size featureSize = (Size) definition.f.get(format);
                Size ultraSize = (Size) definition.i.get(format);

                // Above RECORD, ULTRA_MAXIMUM is tried when the area exceeds definition.f or mode
                // is 2, else the tier stays NOT_SUPPORT; otherwise, also when definition.f has no
                // entry, it is MAXIMUM.
                if ((featureSize != null && surfaceArea > featureSize.getWidth() * featureSize.getHeight()) || mode == 2) {
                    if (ultraSize != null && surfaceArea <= ultraSize.getWidth() * ultraSize.getHeight()) {
                        tier = I.H0_2.ULTRA_MAXIMUM;
                    }
                } else {
                    tier = I.H0_2.MAXIMUM;
                }
            }
        }

        return createStreamConfig(type, tier, useCase);
    }
}
