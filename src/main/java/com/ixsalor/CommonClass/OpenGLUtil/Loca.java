/*
 * Composes a model matrix from scale, Z, X and Y rotations, an optional base matrix and a
 * position. m4n uses the same rotations and base matrix but leaves out scale and translation.
 */
package com.ixsalor.CommonClass.OpenGLUtil;

import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;

public class Loca {
    public float[] m4p;
    public float[] m4n;

    public Loca(final float[] scale, final float lotZ, final float lotX, final float lotY, float[] baseMatrix, final float[] position) {
        float[] scale_mat = Mat.scl4(scale[0], scale[1], scale[2]);
        float[] rotz_mat = Mat.rot4("Z", lotZ);
        float[] rotx_mat = Mat.rot4("X", lotX);
        float[] roty_mat = Mat.rot4("Y", lotY);
        // A null base matrix is replaced by Mat.uni4(), the value the no-argument Gaze uses for
        // both matrices.
        if (baseMatrix == null) baseMatrix = Mat.uni4();
        // Scale is innermost, then Z, X and Y rotations, then the base matrix, with the
        // translation outermost.
        m4p = Mat.m4m4(Mat.tra4(position[0], position[1], position[2]), Mat.m4m4(baseMatrix, Mat.m4m4(roty_mat, Mat.m4m4(rotx_mat, Mat.m4m4(rotz_mat, scale_mat)))));
        m4n = Mat.m4m4(baseMatrix, Mat.m4m4(roty_mat, Mat.m4m4(rotx_mat, rotz_mat)));
    }
    public Loca(final float[] scale, float[] angVec, final float lotZ, final float[] position) {
        // Unlike the matching Gaze constructor, the angles from angVec are passed on unchanged,
        // with no negation or 180 offset.
        this(scale, lotZ, Vec.rotX(angVec), Vec.rotY(angVec), null, position);
    }
    public Loca() {
        // Unit scale, zero angles, no base matrix and the origin as position.
        this(new float[]{1.0f, 1.0f, 1.0f}, 0, 0, 0, null, new float[]{0.0f, 0.0f, 0.0f});
    }
    public Loca(final float[] modelMatrix, final float[] normalMatrix) {
        this.m4p = modelMatrix;
        this.m4n = normalMatrix;
    }
}
