package app.util;

/**
 * Predicted screen area given by its bounds; its confidence score is always 0.
 */
public final class PredictedArea {
    /**
     * Minimum x-coordinate of the area
     */
    public final float xMin;

    /**
     * Minimum y-coordinate of the area
     */
    public final float yMin;

    /**
     * Maximum x-coordinate of the area
     */
    public final float xMax;

    /**
     * Maximum y-coordinate of the area
     */
    public final float yMax;

    public PredictedArea(float xMin, float yMin, float xMax, float yMax) {
        this.xMin = xMin;
        this.yMin = yMin;
        this.xMax = xMax;
        this.yMax = yMax;
    }

    /**
     * Calculates area of this predicted region.
     *
     * @return Area value, or 0 if region is invalid
     */
    public final float area() {
        // Invalid regions, including those with NaN bounds, give 0; for 0.1, 0.2, 0.5, 0.7 the
        // area is 0.5 * 0.4 = 0.2.
        return isValid() ? (yMax - yMin) * (xMax - xMin) : 0;
    }

    /**
     * Validates if this predicted area meets all constraints:
     * - Coordinates are within 0 and 1
     * - xMin < xMax and yMin < yMax
     */
    public final boolean isValid() {
        // Bounds are strict, so a zero-width or zero-height region is invalid.
        return xMin >= 0f
                && xMin < xMax
                && xMax <= 1f
                && yMin >= 0f
                && yMin < yMax
                && yMax <= 1f;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PredictedArea) {
            PredictedArea other = (PredictedArea) o;
            // Bit comparison makes NaN equal to NaN and 0.0 differ from -0.0, matching hashCode.
            return Float.floatToIntBits(xMin) == Float.floatToIntBits(other.xMin)
                    && Float.floatToIntBits(yMin) == Float.floatToIntBits(other.yMin)
                    && Float.floatToIntBits(xMax) == Float.floatToIntBits(other.xMax)
                    && Float.floatToIntBits(yMax) == Float.floatToIntBits(other.yMax)
                    && Float.floatToIntBits(0.0F) == Float.floatToIntBits(0.0F);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the same bit patterns equals compares; the last term is the fixed confidence
        // score 0.
        return ((((Float.floatToIntBits(xMin) ^ 0xf4243) * 1000003 ^ Float.floatToIntBits(yMin)) * 1000003
                ^ Float.floatToIntBits(xMax)) * 1000003 ^ Float.floatToIntBits(yMax)) * 1000003 ^ Float.floatToIntBits(0.0F);
    }

    @Override
    public final String toString() {
        return "PredictedArea{xMin=" + xMin + ", yMin=" + yMin + ", xMax=" + xMax + ", yMax=" + yMax + ", confidenceScore=0.0}";
    }
}
