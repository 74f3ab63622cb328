// Stand-in for the Agora RTC SDK 4.x (its engine is native and cannot load on the JVM): the matrix helper the
// app uses.
package io.agora.base.internal.video;

import android.graphics.Matrix;

public class RendererCommon {
    /** The 3x3 android.graphics.Matrix as a column-major 4x4 OpenGL matrix that leaves z unchanged. */
    public static float[] convertMatrixFromAndroidGraphicsMatrix(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return new float[]{
                v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], 0, v[Matrix.MPERSP_0],
                v[Matrix.MSKEW_X], v[Matrix.MSCALE_Y], 0, v[Matrix.MPERSP_1],
                0, 0, 1, 0,
                v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y], 0, v[Matrix.MPERSP_2]};
    }
}
