package app.util;

import android.opengl.Matrix;

public abstract class TextureMatrix {

    /** Concatenates a rotation of {@code degrees} around the texture center onto {@code matrix}. */
    public static void applyRotation(float[] matrix, float degrees) {
        // Translating to the centre, rotating and translating back makes the rotation pivot on
        // (0.5, 0.5).
        Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(matrix, 0, degrees, 0f, 0f, 1f);
        Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0f);
    }

    /** Concatenates a vertical (Y-axis) reflection onto {@code matrix}. */
    public static void applyFlipY(float[] matrix) {
        // The same pattern mirrors about y = 0.5.
        Matrix.translateM(matrix, 0, 0f, 0.5f, 0f);
        Matrix.scaleM(matrix, 0, 1f, -1f, 1f);
        Matrix.translateM(matrix, 0, -0f, -0.5f, 0f);
    }
}
