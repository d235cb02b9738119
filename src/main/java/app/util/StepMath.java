/*
 * Computes where a stepped integer progression starting at rawValue ends relative to anchor.
 */
package app.util;

public abstract class StepMath {
    /** Returns the last element of the progression from {@code rawValue} towards {@code anchor} with {@code step}. */
    public static final int alignToStep(int rawValue, int anchor, int step) {
        if (step > 0) {
            if (rawValue < anchor) {
                // Both remainders are moved into [0, step) because Java % keeps the dividend's
                // sign. Example: rawValue 1, anchor 11, step 3 gives anchorMod 2, rawMod 1,
                // aligned 1, result 10.
                int anchorMod = anchor % step;
                if (anchorMod < 0) {
                    anchorMod += step;
                }
                int rawMod = rawValue % step;
                if (rawMod < 0) {
                    rawMod += step;
                }
                int aligned = (anchorMod - rawMod) % step;
                if (aligned < 0) {
                    aligned += step;
                }
                return anchor - aligned;
            }
        } else {
            if (step >= 0) {
                // Reached only for a non-positive step, so this rejects exactly step == 0.
                throw new IllegalArgumentException("Step is zero.");
            }
            if (rawValue > anchor) {
                // For a negative step the progression falls, so aligned is added to anchor:
                // rawValue 10, anchor 2, step -3 gives rawMod 1, anchorMod 2, aligned 2, result 4.
                int absStep = -step;
                int rawMod = rawValue % absStep;
                if (rawMod < 0) {
                    rawMod += absStep;
                }
                int anchorMod = anchor % absStep;
                if (anchorMod < 0) {
                    anchorMod += absStep;
                }
                int aligned = (rawMod - anchorMod) % absStep;
                if (aligned < 0) {
                    aligned += absStep;
                }
                return aligned + anchor;
            }
        }
        // When rawValue equals anchor or lies beyond it in the step's direction, anchor is
        // returned unchanged.
        return anchor;
    }
}
